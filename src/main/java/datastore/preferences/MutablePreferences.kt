package datastore.preferences

import java.util.concurrent.atomic.AtomicBoolean

/** Preferences handed to the [edit] and [copy] transforms; [frozen] once an edit has returned them. */
class MutablePreferences(val preferencesMap: MutableMap<String, Any?>, startFrozen: Boolean) {
    val frozen = AtomicBoolean(startFrozen)
}
