/*
 * Gson-mapped book record holding author, title and bookId, plus two lists of ZYBaseEntity items
 * read from the "lineList" and "annotateList" keys. Only bookId takes part in equality.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ZYBookEntity {

    @SerializedName("author")
    private String author;
    @SerializedName("bookName")
    private String bookName;
    /**
     * Serves as the book's identity in equals below, so each book is expected to carry a distinct
     * bookId.
     */
    @SerializedName("bookId")//唯一
    private String bookId;
    @SerializedName("lineList")
    private List<ZYBaseEntity> lineList;
    @SerializedName("annotateList")
    private List<ZYBaseEntity> annotateList;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public List<ZYBaseEntity> getLineList() {
        return lineList;
    }

    public void setLineList(List<ZYBaseEntity> lineList) {
        this.lineList = lineList;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<ZYBaseEntity> getAnnotateList() {
        return annotateList;
    }

    public void setAnnotateList(List<ZYBaseEntity> annotateList) {
        this.annotateList = annotateList;
    }

    /**
     * Delegates to Object.toString, so the output is the class name and hash code, not any of the
     * fields.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ZYBookEntity))
            return false;
        // Author, name and both lists are ignored when comparing. This instance's bookId must be
        // non-null or the call throws.
        return bookId.equals(((ZYBookEntity) obj).bookId);
    }
}
