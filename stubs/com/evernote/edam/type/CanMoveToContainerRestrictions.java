// Stand-in for the service API's CanMoveToContainerRestrictions (com.evernote.edam.type): part of a
// notebook's restrictions, saying whether it may be moved into another container.
package com.evernote.edam.type;

public class CanMoveToContainerRestrictions {

    private CanMoveToContainerStatus canMoveToContainer;

    public CanMoveToContainerStatus getCanMoveToContainer() {
        return canMoveToContainer;
    }

    public void setCanMoveToContainer(CanMoveToContainerStatus canMoveToContainer) {
        this.canMoveToContainer = canMoveToContainer;
    }

    public boolean isSetCanMoveToContainer() {
        return canMoveToContainer != null;
    }
}
