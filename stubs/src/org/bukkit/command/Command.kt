// Stand-in for the server API's commands: a command of plugin.yml, its executor and who sends it.
package org.bukkit.command

class Command(val name: String, val usage: String) {
    var executor: CommandExecutor? = null
        private set

    fun setExecutor(executor: CommandExecutor) { this.executor = executor }
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

interface CommandSender {
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}
