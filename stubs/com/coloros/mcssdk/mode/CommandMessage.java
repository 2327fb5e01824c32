// Stand-in for the OPPO push SDK's com.coloros.mcssdk.mode.CommandMessage: the answer to a push command.
package com.coloros.mcssdk.mode;

public class CommandMessage {
    private final int command;
    private final String content;

    public CommandMessage(int command, String content) {
        this.command = command;
        this.content = content;
    }

    @Override
    public String toString() {
        return "CommandMessage{command=" + command + ", content=" + content + "}";
    }
}
