package com.dorrotec.islamicsleepwake

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Arabic line of strings.xml, as the alarm screen and About show it. */
const val ARABIC_HEADLINE = "الصَّلَاةُ خَيْرٌ مِنَ النَّوْمِ"

/** The hand-written R is the app's R: each of its ids names the resource of the field's own name. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    @Test
    fun everyIdOfRNamesItsOwnResource() {
        val resources = appContext.resources
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                val id = field.getInt(null)
                val name = "${type.simpleName}/${field.name}"
                assertEquals(name, "${resources.getResourceTypeName(id)}/${resources.getResourceEntryName(id).replace('.', '_')}")
            }
        }
    }
}
