/*
 * Declares an empty class with no members.
 */
package com.evernote.ui.templates.gallery

class TemplateGalleryEmptyHolder
