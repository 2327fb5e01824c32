/*
 * Holds TaggedTask, a Runnable base carrying an int tag and a value for subclasses' run methods.
 */
package com.evernote.util;

public interface TaggedTasks {


    public static abstract class TaggedTask<T> implements Runnable {

        /**
         * Integer.MIN_VALUE means no tag, so passing it to the constructor makes hasTag false.
         */
        private int tag = Integer.MIN_VALUE;

        private T value;

        public TaggedTask(int tag, T value) {
            this.tag = tag;
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public int getTag() {
            return tag;
        }

        public boolean hasValue() {
            return value != null;
        }

        public boolean hasTag() {
            return tag != Integer.MIN_VALUE;
        }
    }

}
