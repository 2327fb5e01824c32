// Stand-in for the service API's EntityType (com.evernote.thrift.entity): the kind of entity that a
// service query names.
package com.evernote.thrift.entity;

public enum EntityType {
    NOTE(1);

    private final int value;

    EntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
