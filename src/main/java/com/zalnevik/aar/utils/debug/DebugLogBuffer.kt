/*
 * Bounded in-memory log that Logger fills and that readers filter by level.
 */
package com.zalnevik.aar.utils.debug

/**
 * The most recent log lines, oldest first. Logging may happen on any thread, so every access is
 * synchronized.
 */
object DebugLogBuffer {

    private const val MAX_ENTRIES = 1000

    data class LogEntry(
        val level: String,
        val tag: String,
        val message: String,
        val time: Long
    )

    private val entries = ArrayDeque<LogEntry>()

    @Synchronized
    fun add(level: String, tag: String, message: String) {
        /**
         * At 1000 entries the oldest is removed before adding, so the size never exceeds
         * MAX_ENTRIES.
         */
        if (entries.size == MAX_ENTRIES) entries.removeFirst()
        entries.addLast(LogEntry(level, tag, message, System.currentTimeMillis()))
    }

    @Synchronized
    fun getByLevels(levels: Set<String>): List<LogEntry> = entries.filter { it.level in levels }

    @Synchronized
    fun clear() = entries.clear()
}
