/*
 * Checks that two Releases built from the same five values are equal with equal hashes, and that
 * changing any single value breaks both equality and the hash.
 */
package app.web

import org.junit.Assert.*
import org.junit.Test

class ReleaseTest {
    @Test
    fun equalityAndHashOverAllFiveFields() {
        val release = Release(11, "1.1", 2, "s", "u")
        assertEquals(Release(11, "1.1", 2, "s", "u"), release)
        assertEquals(Release(11, "1.1", 2, "s", "u").hashCode(), release.hashCode())
        for (other in listOf(Release(12, "1.1", 2, "s", "u"), Release(11, "1.2", 2, "s", "u"),
                Release(11, "1.1", 3, "s", "u"), Release(11, "1.1", 2, "t", "u"), Release(11, "1.1", 2, "s", "v"))) {
            assertNotEquals(other, release)
            assertNotEquals(other.hashCode(), release.hashCode())
        }
    }
}
