/*
 * Tests the edit and copy transforms on MutablePreferences by running the suspend functions they
 * return to completion. The call helper starts them with startCoroutine in an empty context. For
 * edit, the result is the transform's own return value and ends up frozen. For copy, the transform
 * gets an unfrozen copy, while the original keeps its map and stays frozen.
 */
package datastore.preferences

import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class PreferencesTest {
    /**
     * With no dispatcher, a body that never suspends completes inside startCoroutine, so result is
     * set on return; if it did suspend, result!! would throw.
     */
    private fun call(f: suspend (MutablePreferences) -> MutablePreferences, p: MutablePreferences): MutablePreferences {
        var result: Result<MutablePreferences>? = null
        f.startCoroutine(p, Continuation(EmptyCoroutineContext) { result = it })
        return result!!.getOrThrow()
    }

    @Test
    fun editFreezesTransformResult() {
        val other = MutablePreferences(mutableMapOf(), false)
        // The transform ignores its input and returns another object, and edit must hand back that
        // same object frozen.
        val result = call(edit { other }, MutablePreferences(mutableMapOf(), false))
        assertSame(other, result)
        assertTrue(result.frozen.get())
    }

    @Test
    fun copyTransformsUnfrozenCopy() {
        val original = MutablePreferences(mutableMapOf("a" to 1), true)
        var wasFrozen = true
        // The transform records the frozen flag it sees and adds a key, so the checks below can
        // tell the copy from the original.
        val result = call(copy { wasFrozen = it.frozen.get(); it.preferencesMap["b"] = 2 }, original)
        assertFalse(wasFrozen)
        assertEquals(mapOf("a" to 1, "b" to 2), result.preferencesMap)
        assertEquals(mapOf("a" to 1), original.preferencesMap)
        assertTrue(original.frozen.get())
    }
}
