// Stand-in for the service SDK's business user role type: a user's role in a business, stored in the
// account's preferences by its int value and compared by that value (ADMIN = may manage the business).
package model;

public enum BusinessUserRole {
    ADMIN(1),
    NORMAL(2);

    private final int value;

    BusinessUserRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
