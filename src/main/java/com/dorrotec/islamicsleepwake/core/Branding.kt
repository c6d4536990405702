/*
 * Holds the app's fixed display text, contact links and promotional cards as constants in one
 * singleton object. Other code reads these values directly, and nothing here changes at runtime.
 */
package com.dorrotec.islamicsleepwake.core

object Branding {
    const val MARK = "TRJ"
    const val APP_TITLE = "Islamic Sleep & Wake"
    const val CREATOR = "Tanvir Rahman Jami"
    /**
     * CREATOR and AUTHOR_EN hold the same text but are separate constants, so editing one leaves
     * the other unchanged.
     */
    const val AUTHOR_EN = "Tanvir Rahman Jami"
    const val AUTHOR_BN = "তানভীর রহমান জামী"
    const val ORG_BN = "আন নূর সেবা"
    const val CENTER_NAME = "আন নূর সেবা কেন্দ্র"
    const val HADIA_NUMBER = "01000000000"

    /**
     * Cards keep this listed order. The last card has a null blurb and price, so any code that
     * renders cards must handle both being absent.
     */
    val PROMOS = listOf(
        PromoCard("রুকইয়াহ ডায়াগনোসিস ও গাইডলাইন", "আপনার লক্ষণ ধরে সাজানো সেলফ রুকইয়াহ গাইডলাইন", "হাদিয়া ৳৩০০", "https://wellness-center.example/#course"),
        PromoCard("মুহাম্মাদ করিমের বাছাই করা রুকইয়াহ আমল", "২৩৩টি আলোচনা — সমস্যা, আয়াত ও করণীয় আমল", "হাদিয়া ৳৫০০", "https://course.wellness-center.example/ebook/selected-amol"),
        PromoCard("রুকইয়াহ শাস্ত্র — খণ্ড ২", "রুকইয়াহ শাস্ত্রের বর্ণনামূলক পূর্ণাঙ্গ খণ্ড", "হাদিয়া ৳৫০০", "https://wellness-center.example/books/ruqyah-shastra-2/"),
        PromoCard("স্মার্ট লার্নিং উইথ রুকইয়াহ", "শেখার আধুনিক বিজ্ঞান + ইলম, দোয়া ও রুকইয়াহ", "হাদিয়া ৳৩০০", "https://course.wellness-center.example/ebook/smart-learning"),
        PromoCard("সূরা ইয়াসীনের কারিশমা", "কুরআনের হৃদয় — ফজিলত, ঘটনা ও ২৬টি পরীক্ষিত আমল", "হাদিয়া ৳৩০০", "https://course.wellness-center.example/ebook/yasin-karishma"),
        PromoCard("ইসমে আজম", "আল্লাহর নামসমূহের অর্থ, ব্যাখ্যা ও বর্ণিত আমল", "হাদিয়া ৳৩০০", "https://course.wellness-center.example/ebook/isme-azam"),
        PromoCard("সব ফ্রি বই দেখুন", null, null, "https://wellness-center.example/books/"),
    )

    // Contact links.
    const val WEBSITE = "https://wellness-center.example/"
    const val TELEGRAM = "https://chat.example/author"
    const val FACEBOOK = "https://social.example/author-page"
    /**
     * Not an alias of FACEBOOK: the two constants hold different pages, so pick the one that
     * matches the page wanted.
     */
    const val FACEBOOK_URL = "https://social.example/center-page"

    /** A promotional link card; blurb and price are optional. */
    data class PromoCard(val title: String, val blurb: String?, val price: String?, val url: String)
}
