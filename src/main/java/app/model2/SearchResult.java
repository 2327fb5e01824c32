/*
 * Holds one page of search output and converts it to and from the Thrift wire format. Callers fill
 * it through the constructor, setters or addTo methods, then call write; read fills it from a
 * stream and ends by calling validate. Five fields are required (startIndex, totalNotes, notes,
 * plainNotes, deepSearchResultNotes) and validate rejects the object if any is unset. The int
 * fields record presence in __isset_vector, while object fields count as unset when null. equals
 * uses the same presence rules, so an unset optional field differs from a set one even when its
 * value matches.
 */
package app.model2;

import app.image.Note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchResult implements TBase<SearchResult>  {
    /**
     * Required; whether it has been set is tracked in __isset_vector slot 0, because 0 is itself a
     * valid value.
     */
    private int startIndex;

    /**
     * Required; its set flag lives in __isset_vector slot 1.
     */
    private int totalNotes;

    /**
     * Required list; null means unset, and validate throws until it is non-null, although an empty
     * list passes.
     */
    private List<Note> notes;

    private List<Note> plainNotes;

    private List<Note> deepSearchResultNotes;

    /**
     * Optional; when null it is left out of write and counts as absent in equals.
     */
    private List<String> stoppedWords;

    private List<String> searchedWords;

    /**
     * Optional int whose presence is tracked in __isset_vector slot 2, so write emits it only
     * after setUpdateCount or a read that found field 8.
     */
    private int updateCount;

    /**
     * Optional raw bytes written as a Thrift binary field; the array is stored and returned as the
     * same reference.
     */
    private byte[] searchContextBytes;

    private List<SuggestedFilter> suggestedFilters;

    private String debugInfo;

    /**
     * Presence flags for the three int fields, indexed 0 startIndex, 1 totalNotes, 2 updateCount;
     * object fields need no slot because null marks them unset.
     */
    private boolean[] __isset_vector = new boolean[3];
    /**
     * Each descriptor pairs a field name with its Thrift type code and field id; in Thrift, 8 is
     * I32, 11 is string or binary, 15 is list and 12 is struct. read and write rely on the same
     * ids and type codes listed here.
     */
    private static final TField START_INDEX_FIELD_DESC = new TField("startIndex", (byte)8, (short)1);
    private static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", (byte)8, (short)2);
    private static final TField NOTES_FIELD_DESC = new TField("notes", (byte)15, (short)3);
    private static final TField PLAIN_NOTES_FIELD_DESC = new TField("plainNotes", (byte)15, (short)4);
    private static final TField DEEP_SEARCH_RESULT_NOTES_FIELD_DESC = new TField("deepSearchResultNotes", (byte)15, (short)5);
    private static final TField STOPPED_WORDS_FIELD_DESC = new TField("stoppedWords", (byte)15, (short)6);
    private static final TField SEARCHED_WORDS_FIELD_DESC = new TField("searchedWords", (byte)15, (short)7);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", (byte)8, (short)8);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", (byte)11, (short)9);
    private static final TField SUGGESTED_FILTERS_FIELD_DESC = new TField("suggestedFilters", (byte)15, (short)10);
    private static final TField DEBUG_INFO_FIELD_DESC = new TField("debugInfo", (byte)11, (short)11);

    public SearchResult() {
    }

    /**
     * Fills all five required fields, so the result passes validate as long as none of the three
     * lists is null. The lists are stored by reference and the optional fields stay unset.
     */
    public SearchResult(
        int startIndex,
        int totalNotes,
        List<Note> notes,
        List<Note> plainNotes,
        List<Note> deepSearchResultNotes)
    {
        this();
        this.startIndex = startIndex;
        this.setStartIndexIsSet(true);
        this.totalNotes = totalNotes;
        this.setTotalNotesIsSet(true);
        this.notes = notes;
        this.plainNotes = plainNotes;
        this.deepSearchResultNotes = deepSearchResultNotes;
    }

    /**
     * Creates the list on first use, so it works on a fresh instance where notes is still null;
     * each call appends, and duplicates are kept.
     */
    public void addToNotes(Note elem) {
        if (this.notes == null) {
            this.notes = new ArrayList<Note>();
        }
        this.notes.add(elem);
    }

    public void addToPlainNotes(Note elem) {
        if (this.plainNotes == null) {
            this.plainNotes = new ArrayList<Note>();
        }
        this.plainNotes.add(elem);
    }

    public void addToDeepSearchResultNotes(Note elem) {
        if (this.deepSearchResultNotes == null) {
            this.deepSearchResultNotes = new ArrayList<Note>();
        }
        this.deepSearchResultNotes.add(elem);
    }

    /**
     * Same lazy creation as addToNotes; adding even one word makes stoppedWords count as set for
     * write and equals.
     */
    public void addToStoppedWords(String elem) {
        if (this.stoppedWords == null) {
            this.stoppedWords = new ArrayList<String>();
        }
        this.stoppedWords.add(elem);
    }

    public void addToSearchedWords(String elem) {
        if (this.searchedWords == null) {
            this.searchedWords = new ArrayList<String>();
        }
        this.searchedWords.add(elem);
    }

    public void addToSuggestedFilters(SuggestedFilter elem) {
        if (this.suggestedFilters == null) {
            this.suggestedFilters = new ArrayList<SuggestedFilter>();
        }
        this.suggestedFilters.add(elem);
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        this.setStartIndexIsSet(true);
    }

    /**
     * Reads the flag, not the value: after the no-argument constructor getStartIndex returns 0
     * while this returns false.
     */
    public boolean isSetStartIndex() {
        return this.__isset_vector[/*0*/ 0];
    }

    /**
     * Passing false clears only the flag and leaves the stored int as it was; write and validate
     * then treat the field as missing.
     */
    public void setStartIndexIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getTotalNotes() {
        return this.totalNotes;
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
        this.setTotalNotesIsSet(true);
    }

    public boolean isSetTotalNotes() {
        return this.__isset_vector[/*1*/ 1];
    }

    public void setTotalNotesIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public List<Note> getNotes() {
        return this.notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * Null is the only unset state for object fields, so an empty list counts as set.
     */
    public boolean isSetNotes() {
        return this.notes != null;
    }

    /**
     * Only false has an effect, clearing the list to null; true does nothing, because a list can
     * only become set by assigning a non-null value.
     */
    public void setNotesIsSet(boolean value) {
        if (!value) {
            this.notes = null;
        }
    }

    public List<Note> getPlainNotes() {
        return this.plainNotes;
    }

    public void setPlainNotes(List<Note> plainNotes) {
        this.plainNotes = plainNotes;
    }

    public boolean isSetPlainNotes() {
        return this.plainNotes != null;
    }

    public void setPlainNotesIsSet(boolean value) {
        if (!value) {
            this.plainNotes = null;
        }
    }

    public List<Note> getDeepSearchResultNotes() {
        return this.deepSearchResultNotes;
    }

    public void setDeepSearchResultNotes(List<Note> deepSearchResultNotes) {
        this.deepSearchResultNotes = deepSearchResultNotes;
    }

    public boolean isSetDeepSearchResultNotes() {
        return this.deepSearchResultNotes != null;
    }

    public void setDeepSearchResultNotesIsSet(boolean value) {
        if (!value) {
            this.deepSearchResultNotes = null;
        }
    }

    public List<String> getStoppedWords() {
        return this.stoppedWords;
    }

    public void setStoppedWords(List<String> stoppedWords) {
        this.stoppedWords = stoppedWords;
    }

    public boolean isSetStoppedWords() {
        return this.stoppedWords != null;
    }

    public void setStoppedWordsIsSet(boolean value) {
        if (!value) {
            this.stoppedWords = null;
        }
    }

    public List<String> getSearchedWords() {
        return this.searchedWords;
    }

    public void setSearchedWords(List<String> searchedWords) {
        this.searchedWords = searchedWords;
    }

    public boolean isSetSearchedWords() {
        return this.searchedWords != null;
    }

    public void setSearchedWordsIsSet(boolean value) {
        if (!value) {
            this.searchedWords = null;
        }
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        this.setUpdateCountIsSet(true);
    }

    /**
     * updateCount is optional, so this flag alone decides whether write emits field 8.
     */
    public boolean isSetUpdateCount() {
        return this.__isset_vector[/*2*/ 2];
    }

    public void setUpdateCountIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public void setSearchContextBytesIsSet(boolean value) {
        if (!value) {
            this.searchContextBytes = null;
        }
    }

    public List<SuggestedFilter> getSuggestedFilters() {
        return this.suggestedFilters;
    }

    public void setSuggestedFilters(List<SuggestedFilter> suggestedFilters) {
        this.suggestedFilters = suggestedFilters;
    }

    public boolean isSetSuggestedFilters() {
        return this.suggestedFilters != null;
    }

    public void setSuggestedFiltersIsSet(boolean value) {
        if (!value) {
            this.suggestedFilters = null;
        }
    }

    public String getDebugInfo() {
        return this.debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public boolean isSetDebugInfo() {
        return this.debugInfo != null;
    }

    public void setDebugInfoIsSet(boolean value) {
        if (!value) {
            this.debugInfo = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        TField __field = null;
        while (true) {
            __field = iprot.readFieldBegin();
            // Type 0 is the Thrift stop marker that ends the struct, and no field id follows it.
            if (__field.type == 0) {        /*Stop*/
                break;
            }
            switch (__field.id) {
            case 1: // START_INDEX
                // The field is taken only when its wire type matches; for example, id 1 arriving
                // as a string is skipped, which leaves startIndex unset, and validate then throws.
                if (__field.type == (byte)8) {
                    this.startIndex = iprot.readI32();
                    this.setStartIndexIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 2: // TOTAL_NOTES
                if (__field.type == (byte)8) {
                    this.totalNotes = iprot.readI32();
                    this.setTotalNotesIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 3: // NOTES
                if (__field.type == (byte)15) {
                    // The list header gives the element count, and each Note then parses itself
                    // from the same stream in order. Any earlier notes list is replaced, not
                    // appended to.
                    TList _list0 = iprot.readListBegin();
                    this.notes = new ArrayList<Note>(_list0.size);
                    for (int notes_size = 0; notes_size < _list0.size; notes_size++) {
                        Note _elem = new Note();
                        _elem.read(iprot);
                        this.notes.add(_elem);
                    }
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 4: // PLAIN_NOTES
                if (__field.type == (byte)15) {
                    TList _list1 = iprot.readListBegin();
                    this.plainNotes = new ArrayList<Note>(_list1.size);
                    for (int plainNotes_size = 0; plainNotes_size < _list1.size; plainNotes_size++) {
                        Note _elem = new Note();
                        _elem.read(iprot);
                        this.plainNotes.add(_elem);
                    }
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 5: // DEEP_SEARCH_RESULT_NOTES
                if (__field.type == (byte)15) {
                    TList _list2 = iprot.readListBegin();
                    this.deepSearchResultNotes = new ArrayList<Note>(_list2.size);
                    for (int deepSearchResultNotes_size = 0; deepSearchResultNotes_size < _list2.size; deepSearchResultNotes_size++) {
                        Note _elem = new Note();
                        _elem.read(iprot);
                        this.deepSearchResultNotes.add(_elem);
                    }
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 6: // STOPPED_WORDS
                if (__field.type == (byte)15) {
                    TList _list3 = iprot.readListBegin();
                    this.stoppedWords = new ArrayList<String>(_list3.size);
                    for (int stoppedWords_size = 0; stoppedWords_size < _list3.size; stoppedWords_size++) {
                        // String elements are read in place; unlike the struct lists, no
                        // per-element object parses them.
                        String _elem = iprot.readString();
                        this.stoppedWords.add(_elem);
                    }
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 7: // SEARCHED_WORDS
                if (__field.type == (byte)15) {
                    TList _list4 = iprot.readListBegin();
                    this.searchedWords = new ArrayList<String>(_list4.size);
                    for (int searchedWords_size = 0; searchedWords_size < _list4.size; searchedWords_size++) {
                        String _elem = iprot.readString();
                        this.searchedWords.add(_elem);
                    }
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 8: // UPDATE_COUNT
                if (__field.type == (byte)8) {
                    this.updateCount = iprot.readI32();
                    this.setUpdateCountIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 9: // SEARCH_CONTEXT_BYTES
                if (__field.type == (byte)11) {
                    // Binary shares type code 11 with string; the bytes are kept exactly as read.
                    this.searchContextBytes = iprot.readBinary();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 10: // SUGGESTED_FILTERS
                if (__field.type == (byte)15) {
                    TList _list5 = iprot.readListBegin();
                    // Same pattern as notes: the list is sized from the header and each
                    // SuggestedFilter reads itself.
                    this.suggestedFilters = new ArrayList<SuggestedFilter>(_list5.size);
                    for (int suggestedFilters_size = 0; suggestedFilters_size < _list5.size; suggestedFilters_size++) {
                        SuggestedFilter _elem = new SuggestedFilter();
                        _elem.read(iprot);
                        this.suggestedFilters.add(_elem);
                    }
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            case 11: // DEBUG_INFO
                if (__field.type == (byte)11) {
                    this.debugInfo = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                }
                break;
            // Ids this class does not handle are skipped whole, so a stream that carries extra
            // fields still parses.
            default:
                TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE /*2147483647*/);
                break;
            }
        }
        // Runs after the whole struct is consumed, so a stream missing field 3 is still fully read
        // before the TProtocolException reports notes as unset.
        this.validate();
    }

    /**
     * Checks only the five required fields, in id order, and throws on the first one missing; the
     * optional fields are never checked.
     */
    public void validate() throws TException {
        if (!this.isSetStartIndex()) {
            throw new TProtocolException(("Required field 'startIndex' is unset! Struct:" + this.toString()));
        }
        if (!this.isSetTotalNotes()) {
            throw new TProtocolException(("Required field 'totalNotes' is unset! Struct:" + this.toString()));
        }
        if (!this.isSetNotes()) {
            throw new TProtocolException(("Required field 'notes' is unset! Struct:" + this.toString()));
        }
        if (!this.isSetPlainNotes()) {
            throw new TProtocolException(("Required field 'plainNotes' is unset! Struct:" + this.toString()));
        }
        if (!this.isSetDeepSearchResultNotes()) {
            throw new TProtocolException(("Required field 'deepSearchResultNotes' is unset! Struct:" + this.toString()));
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validating first means a missing required field throws before any byte reaches oprot.
        this.validate();

        Objects.requireNonNull(oprot);
        // The two required ints are written unconditionally; validate has already confirmed their
        // flags are set.
        oprot.writeFieldBegin(START_INDEX_FIELD_DESC);
        oprot.writeI32(this.startIndex);
        oprot.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
        oprot.writeI32(this.totalNotes);
        if (this.notes != null) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            // The element count comes from the list's current size; for three notes the header is
            // byte 12 (struct) then I32 3, followed by three Note structs. The cast means oprot
            // must be a TBinaryProtocol, or a ClassCastException is thrown.
            int notesSize = this.notes.size();
            // list header: element type, then element count
            ((TBinaryProtocol) oprot).writeByte((byte)12);
            ((TBinaryProtocol) oprot).writeI32(notesSize);
            for (Note _iter6 : this.notes) {
                _iter6.write(oprot);
            }
        }
        if (this.plainNotes != null) {
            oprot.writeFieldBegin(PLAIN_NOTES_FIELD_DESC);
            int plainNotesSize = this.plainNotes.size();
            ((TBinaryProtocol) oprot).writeByte((byte)12);
            ((TBinaryProtocol) oprot).writeI32(plainNotesSize);
            for (Note _iter7 : this.plainNotes) {
                _iter7.write(oprot);
            }
        }
        if (this.deepSearchResultNotes != null) {
            oprot.writeFieldBegin(DEEP_SEARCH_RESULT_NOTES_FIELD_DESC);
            int deepSearchResultNotesSize = this.deepSearchResultNotes.size();
            ((TBinaryProtocol) oprot).writeByte((byte)12);
            ((TBinaryProtocol) oprot).writeI32(deepSearchResultNotesSize);
            for (Note _iter8 : this.deepSearchResultNotes) {
                _iter8.write(oprot);
            }
        }
        // Optional lists are written only when non-null; here the header uses element type 11
        // because the entries are strings, each written with writeString.
        if (this.isSetStoppedWords()) {
            oprot.writeFieldBegin(STOPPED_WORDS_FIELD_DESC);
            int stoppedWordsSize = this.stoppedWords.size();
            ((TBinaryProtocol) oprot).writeByte((byte)11);
            ((TBinaryProtocol) oprot).writeI32(stoppedWordsSize);
            for (String _iter9 : this.stoppedWords) {
                oprot.writeString(_iter9);
            }
        }
        if (this.isSetSearchedWords()) {
            oprot.writeFieldBegin(SEARCHED_WORDS_FIELD_DESC);
            int searchedWordsSize = this.searchedWords.size();
            ((TBinaryProtocol) oprot).writeByte((byte)11);
            ((TBinaryProtocol) oprot).writeI32(searchedWordsSize);
            for (String _iter10 : this.searchedWords) {
                oprot.writeString(_iter10);
            }
        }
        // The flag decides, not the value, so an updateCount of 0 is written when it was set
        // explicitly and omitted otherwise.
        if (this.isSetUpdateCount()) {
            oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            oprot.writeI32(this.updateCount);
        }
        // Written as a length-prefixed binary field only when the array is non-null; an empty
        // array is still written.
        if (this.isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            oprot.writeBinary(this.searchContextBytes);
        }
        if (this.isSetSuggestedFilters()) {
            oprot.writeFieldBegin(SUGGESTED_FILTERS_FIELD_DESC);
            // Element type 12 marks struct entries; each SuggestedFilter then writes its own
            // fields after the count.
            int suggestedFiltersSize = this.suggestedFilters.size();
            ((TBinaryProtocol) oprot).writeByte((byte)12);
            ((TBinaryProtocol) oprot).writeI32(suggestedFiltersSize);
            for (SuggestedFilter _iter11 : this.suggestedFilters) {
                _iter11.write(oprot);
            }
        }
        if (this.isSetDebugInfo()) {
            oprot.writeFieldBegin(DEBUG_INFO_FIELD_DESC);
            // Last field in id order, so fields go out in ascending ids from 1 to 11 before the
            // stop byte.
            oprot.writeString(this.debugInfo);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
           return false;
        }
        if (!(that instanceof SearchResult)) {
            return false;
        }
        if (this == that) {
           return true;
        }

        SearchResult _that_0 = (SearchResult) that;

        // These two are compared by value alone, without checking their set flags, so an unset 0
        // equals an explicitly set 0.
        if(!(this.startIndex == _that_0.startIndex)) { return false; }
        if(!(this.totalNotes == _that_0.totalNotes)) { return false; }
        boolean this_present_notes = this.isSetNotes();
        boolean that_present_notes = _that_0.isSetNotes();
        // Present on only one side means unequal; present on both falls through to the value
        // check, and absent on both counts as equal.
        if (this_present_notes || that_present_notes) {
            if (!(this_present_notes && that_present_notes))
                return false;
            // Delegates to List.equals, so order matters and each Note is compared with its own
            // equals.
            if (!this.notes.equals(_that_0.notes))
                return false;
        }

        boolean this_present_plainNotes = this.isSetPlainNotes();
        boolean that_present_plainNotes = _that_0.isSetPlainNotes();
        if (this_present_plainNotes || that_present_plainNotes) {
            if (!(this_present_plainNotes && that_present_plainNotes))
                return false;
            if (!this.plainNotes.equals(_that_0.plainNotes))
                return false;
        }

        boolean this_present_deepSearchResultNotes = this.isSetDeepSearchResultNotes();
        boolean that_present_deepSearchResultNotes = _that_0.isSetDeepSearchResultNotes();
        if (this_present_deepSearchResultNotes || that_present_deepSearchResultNotes) {
            if (!(this_present_deepSearchResultNotes && that_present_deepSearchResultNotes))
                return false;
            if (!this.deepSearchResultNotes.equals(_that_0.deepSearchResultNotes))
                return false;
        }

        boolean this_present_stoppedWords = this.isSetStoppedWords();
        boolean that_present_stoppedWords = _that_0.isSetStoppedWords();
        if (this_present_stoppedWords || that_present_stoppedWords) {
            if (!(this_present_stoppedWords && that_present_stoppedWords))
                return false;
            if (!this.stoppedWords.equals(_that_0.stoppedWords))
                return false;
        }

        boolean this_present_searchedWords = this.isSetSearchedWords();
        boolean that_present_searchedWords = _that_0.isSetSearchedWords();
        if (this_present_searchedWords || that_present_searchedWords) {
            if (!(this_present_searchedWords && that_present_searchedWords))
                return false;
            if (!this.searchedWords.equals(_that_0.searchedWords))
                return false;
        }

        boolean this_present_updateCount = this.isSetUpdateCount();
        boolean that_present_updateCount = _that_0.isSetUpdateCount();
        // Presence comes from the flag: two objects that both hold 0 differ if only one had
        // setUpdateCount called.
        if (this_present_updateCount || that_present_updateCount) {
            if (!(this_present_updateCount && that_present_updateCount))
                return false;
            if (!(this.updateCount == _that_0.updateCount))
                return false;
        }

        boolean this_present_searchContextBytes = this.isSetSearchContextBytes();
        boolean that_present_searchContextBytes = _that_0.isSetSearchContextBytes();
        if (this_present_searchContextBytes || that_present_searchContextBytes) {
            if (!(this_present_searchContextBytes && that_present_searchContextBytes))
                return false;
            // The arrays are compared by content through TBaseHelper.compareTo, since array equals
            // in Java compares only references.
            if (TBaseHelper.compareTo(this.searchContextBytes, _that_0.searchContextBytes) != 0)
                return false;
        }

        boolean this_present_suggestedFilters = this.isSetSuggestedFilters();
        boolean that_present_suggestedFilters = _that_0.isSetSuggestedFilters();
        if (this_present_suggestedFilters || that_present_suggestedFilters) {
            if (!(this_present_suggestedFilters && that_present_suggestedFilters))
                return false;
            if (!this.suggestedFilters.equals(_that_0.suggestedFilters))
                return false;
        }

        boolean this_present_debugInfo = this.isSetDebugInfo();
        boolean that_present_debugInfo = _that_0.isSetDebugInfo();
        if (this_present_debugInfo || that_present_debugInfo) {
            if (!(this_present_debugInfo && that_present_debugInfo))
                return false;
            // String equality is case-sensitive, so debug text that differs only in case makes the
            // objects unequal.
            if (!this.debugInfo.equals(_that_0.debugInfo))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Returns 0 for every instance, which keeps it consistent with equals, since objects that
        // compare equal always get the same hash.
        return 0;
    }
}
