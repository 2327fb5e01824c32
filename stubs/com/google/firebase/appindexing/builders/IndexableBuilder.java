// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.IndexableBuilder
// (com.google.firebase:firebase-appindexing, not served by the registry): collects an Indexable's type, name,
// URL and text; build() refuses an item without a name or URL, as the library does.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder<T extends IndexableBuilder<?>> {

    private final String type;
    private String name;
    private String url;
    private String text;

    protected IndexableBuilder(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public T setName(String name) {
        this.name = name;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setText(String text) {
        this.text = text;
        return (T) this;
    }

    public Indexable build() {
        if (name == null) {
            throw new IllegalStateException("setName is required before calling build().");
        }
        if (url == null) {
            throw new IllegalStateException("setUrl is required before calling build().");
        }
        final String builtType = type;
        final String builtName = name;
        final String builtUrl = url;
        final String builtText = text;
        return new Indexable() {
            @Override
            public String getType() {
                return builtType;
            }

            @Override
            public String getName() {
                return builtName;
            }

            @Override
            public String getUrl() {
                return builtUrl;
            }

            @Override
            public String getText() {
                return builtText;
            }

            @Override
            public String toString() {
                return builtType + "{name=" + builtName + ", url=" + builtUrl + "}";
            }
        };
    }
}
