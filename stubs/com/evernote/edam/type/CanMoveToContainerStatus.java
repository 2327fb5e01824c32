// Stand-in for the service API's CanMoveToContainerStatus (com.evernote.edam.type): whether a notebook
// may be moved into another container (workspace), or why not.
package com.evernote.edam.type;

public enum CanMoveToContainerStatus {
    CAN_BE_MOVED(1),
    INSUFFICIENT_ENTITY_PRIVILEGE(2),
    INSUFFICIENT_CONTAINER_PRIVILEGE(3);

    private final int value;

    CanMoveToContainerStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
