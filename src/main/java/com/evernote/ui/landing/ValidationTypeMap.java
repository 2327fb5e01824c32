package com.evernote.ui.landing;

// Maps the classification of the entered login to the cases checked on submit.
class ValidationTypeMap
{
    /**
     * Entries never assigned stay 0. In submit, 0 hits the default case and is treated as
     * invalid.
     */
    static final int[] map = new int[3]; // one entry per DisplayUtils.checkIdentityFormat result (1 to 3)

    static
    {
        try
        {
            map[1] = 1;
        }
        catch (NoSuchFieldError ignored)
        {

        }
        try
        {
            map[2] = 2;
        }
        catch (NoSuchFieldError ignored)
        {

        }
        try
        {
            map[0] = 3;
        }
        catch (NoSuchFieldError ignored)
        {

        }
    }
}
