package com.meltarix.portal.android.lib.commands

/**
 * A piece of work that keeps its results itself; a failure is a [CommandException].
 */
fun interface Command {
    /**
     * Results stay on the command object, and the executor hands the command back on success.
     */
    @Throws(CommandException::class)
    fun doCommand()
}
