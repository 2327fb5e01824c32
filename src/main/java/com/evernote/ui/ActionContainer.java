/*
 * Base type for action entries. Its nested ActionItem holds a service tier, a title and a key,
 * which other classes in the package read and may overwrite.
 */
package com.evernote.ui;

import app.image.ServiceLevel;

public abstract class ActionContainer
{
    public abstract static class ActionItem extends ActionContainer
    {
        protected ServiceLevel tier;
        protected String title;
        protected String key;

        public ActionItem(ServiceLevel level, String title, String key)
        {
            tier = level;
            this.title = title;
            this.key = key;
        }
    }
}
