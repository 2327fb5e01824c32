package app.provider;

/**
 * Builds the single URI-to-code table for the notes provider authority. Every path under that
 * authority that the provider answers is registered here, and a path that fits none of these
 * patterns gets no code from this table.
 */
public class ProviderUriRegistry {
    /**
     * The matcher is built with -1, which no entry below uses as its code, so -1 stays distinct
     * from every registered code. The reference is final but the matcher itself is shared and
     * public, so any later addUri call changes matching for every caller.
     */
    public static final ContentUriMatcher uriMatcher = new ContentUriMatcher(-1);

    static {
        // This field initializer comes before the static block in the source, so it runs first and
        // the block never sees a null matcher. Any first access to uriMatcher triggers class
        // initialization, so every entry here is registered before the first match. Every line
        // repeats the same authority string, and a line whose authority differed would not match
        // requests to this provider.
        uriMatcher.addUri("com.example.notesprovider", "preference/*", 100);
        uriMatcher.addUri("com.example.notesprovider", "recentlyviewednotes", 200);
        uriMatcher.addUri("com.example.notesprovider", "recentlyviewedpersonalnotes", 201);
        uriMatcher.addUri("com.example.notesprovider", "recentlyviewedbusinessnotes", 202);
        uriMatcher.addUri("com.example.notesprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", 203);
        // Throughout the block, literal segments such as count, inactive, places and stack are
        // listed ahead of the wildcard entry of the same depth. For example, notes/count also fits
        // the shape notes/$. Put a new literal segment with its neighbours, ahead of the wildcard.
        uriMatcher.addUri("com.example.notesprovider", "notes", 1000);
        uriMatcher.addUri("com.example.notesprovider", "notes/count", 1021);
        // The path notes/stack/snippet fits both this entry and notes/$/snippet further down. This
        // entry is the one listed first.
        uriMatcher.addUri("com.example.notesprovider", "notes/stack/*", 12000);
        uriMatcher.addUri("com.example.notesprovider", "notes/inactive", 1016);
        uriMatcher.addUri("com.example.notesprovider", "noteattrdata", 1017);
        uriMatcher.addUri("com.example.notesprovider", "notessnippetresources", 1015);
        uriMatcher.addUri("com.example.notesprovider", "notesnippetresourcessummary", 8002);
        uriMatcher.addUri("com.example.notesprovider", "notes/places", 1018);
        uriMatcher.addUri("com.example.notesprovider", "notes/places/non_null", 1019);
        uriMatcher.addUri("com.example.notesprovider", "notes/places/non_null/count", 1020);
        // This is the one-segment wildcard under notes. Any two-segment notes path not caught by
        // the literal entries above has this shape.
        uriMatcher.addUri("com.example.notesprovider", "notes/$", 1001);
        // The path notes/inactive/snippet fits this entry and notes/$/snippet. This entry is
        // listed first.
        uriMatcher.addUri("com.example.notesprovider", "notes/inactive/$", 1031);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/snippet", 1014);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/snippet/text", 1023);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/tags", 1002);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/resources", 1010);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/resources/*", 1011);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/hash/$/resources/$", 28000);
        uriMatcher.addUri("com.example.notesprovider", "personal_notes", 1030);
        uriMatcher.addUri("com.example.notesprovider", "relatednotes/$", 1024);
        uriMatcher.addUri("com.example.notesprovider", "relatednotes/*/*", 1025);
        uriMatcher.addUri("com.example.notesprovider", "allnotes", 1012);
        uriMatcher.addUri("com.example.notesprovider", "allnotes/$", 1013);
        uriMatcher.addUri("com.example.notesprovider", "allaccountnotes", 1026);
        uriMatcher.addUri("com.example.notesprovider", "allaccountnotes/contentclass/*", 1027);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/content/enml", 1003);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/content/html", 1004);
        // The literal contentclass comes before the wildcard at the same depth, which also fits
        // it. The content/scale pair below follows the same order.
        uriMatcher.addUri("com.example.notesprovider", "notes/$/content/html/contentclass", 1022);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/content/html/*", 1005);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/content/scale", 1006);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/content/scale/*", 1007);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/thumbnail", 1008);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/thumbnail/data", 1009);
        uriMatcher.addUri("com.example.notesprovider", "resources/$/thumbnail/data", 5007);
        uriMatcher.addUri("com.example.notesprovider", "resources/$/thumbnail", 5008);
        uriMatcher.addUri("com.example.notesprovider", "notetags", 9000);
        uriMatcher.addUri("com.example.notesprovider", "snippets", 8000);
        uriMatcher.addUri("com.example.notesprovider", "snippets_for_notebook", 8001);
        uriMatcher.addUri("com.example.notesprovider", "notebooks", 2000);
        uriMatcher.addUri("com.example.notesprovider", "notebooks/notecount", 2002);
        uriMatcher.addUri("com.example.notesprovider", "notebooks/count", 2005);
        // The entry with a trailing wildcard segment and the bare notebooks/size entry carry
        // unrelated codes. A handler for one never receives the other.
        uriMatcher.addUri("com.example.notesprovider", "notebooks/size/$", 16004);
        uriMatcher.addUri("com.example.notesprovider", "notebooks/size", 2004);
        uriMatcher.addUri("com.example.notesprovider", "notebooks/$", 2001);
        uriMatcher.addUri("com.example.notesprovider", "notebooks/$/notes", 2003);
        uriMatcher.addUri("com.example.notesprovider", "tags", 3000);
        uriMatcher.addUri("com.example.notesprovider", "tags/count", 3005);
        uriMatcher.addUri("com.example.notesprovider", "tags/notecount", 3002);
        uriMatcher.addUri("com.example.notesprovider", "tags/notes", 3004);
        uriMatcher.addUri("com.example.notesprovider", "tags/$", 3001);
        uriMatcher.addUri("com.example.notesprovider", "tags/$/notes", 3003);
        uriMatcher.addUri("com.example.notesprovider", "smarttags", 3007);
        uriMatcher.addUri("com.example.notesprovider", "savedsearches", 4000);
        uriMatcher.addUri("com.example.notesprovider", "savedsearches/$", 4001);
        uriMatcher.addUri("com.example.notesprovider", "remindernotes", 3008);
        uriMatcher.addUri("com.example.notesprovider", "businessremindernotes", 3009);
        uriMatcher.addUri("com.example.notesprovider", "resources", 5000);
        uriMatcher.addUri("com.example.notesprovider", "resources/$", 5001);
        uriMatcher.addUri("com.example.notesprovider", "resources/$/data", 5002);
        uriMatcher.addUri("com.example.notesprovider", "notes/$/resources_recodata/*", 5004);
        uriMatcher.addUri("com.example.notesprovider", "resourceappdata", 5006);
        uriMatcher.addUri("com.example.notesprovider", "resources/$/inkpng", 5005);
        uriMatcher.addUri("com.example.notesprovider", "errorLogs", 6000);
        uriMatcher.addUri("com.example.notesprovider", "linkedsearch/$/*", 16003);
        uriMatcher.addUri("com.example.notesprovider", "businesssearch/*", 16007);
        uriMatcher.addUri("com.example.notesprovider", "search/*", 7000);
        uriMatcher.addUri("com.example.notesprovider", "searchall/*", 7001);
        uriMatcher.addUri("com.example.notesprovider", "searchfilterall/*/$/*", 10013);
        // The searchfilter path is registered with no extra segment, with one, and with three, all
        // under code 10000. A handler for 10000 has to read the path segments itself to tell these
        // forms apart. The businessfilter and linkedsearchfilter groups below work the same way.
        uriMatcher.addUri("com.example.notesprovider", "searchfilter/*/*/*", 10000);
        uriMatcher.addUri("com.example.notesprovider", "searchfilter/*", 10000);
        // This pattern ends in a slash, as do linkednotebooks/, linkednotebooks/notecount/ and
        // linkedsearchfilter/$/. The businessfilter group instead registers its bare form without
        // one.
        uriMatcher.addUri("com.example.notesprovider", "searchfilter/", 10000);
        uriMatcher.addUri("com.example.notesprovider", "businessfilter/*/*/*", 10010);
        uriMatcher.addUri("com.example.notesprovider", "businessfilter/*", 10010);
        uriMatcher.addUri("com.example.notesprovider", "businessfilter", 10010);
        uriMatcher.addUri("com.example.notesprovider", "linkedsearchfilter/*/$/*", 10005);
        uriMatcher.addUri("com.example.notesprovider", "linkedsearchfilter/$/*", 10005);
        uriMatcher.addUri("com.example.notesprovider", "linkedsearchfilter/$/", 10005);
        uriMatcher.addUri("com.example.notesprovider", "search_suggest_query/*", 100000);
        uriMatcher.addUri("com.example.notesprovider", "searchhistory", 10001);
        uriMatcher.addUri("com.example.notesprovider", "searchdefinition", 10002);
        uriMatcher.addUri("com.example.notesprovider", "searchresult", 10003);
        uriMatcher.addUri("com.example.notesprovider", "recentsearch", 10006);
        uriMatcher.addUri("com.example.notesprovider", "business_recentsearch", 10015);
        uriMatcher.addUri("com.example.notesprovider", "savedsearch", 10007);
        uriMatcher.addUri("com.example.notesprovider", "personal_savedsearch", 10014);
        uriMatcher.addUri("com.example.notesprovider", "notebookcontext/*/*", 10008);
        uriMatcher.addUri("com.example.notesprovider", "tagcontext/*/*", 10009);
        uriMatcher.addUri("com.example.notesprovider", "businessnotebookcontext/*/*", 10011);
        uriMatcher.addUri("com.example.notesprovider", "businesstagcontext/*/*", 10012);
        uriMatcher.addUri("com.example.notesprovider", "guidupdates", 11000);
        // Only the literal segments true and false reach 13028. Any other second segment falls to
        // the other linkednotebooks patterns of that depth. The count, notecount and size groups
        // below pair true and false under one code in the same way.
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/true", 13028);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/false", 13028);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/notecount/true", 13029);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/notecount/false", 13029);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/", 13000);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/notecount/", 13004);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/count", 13024);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/count/true", 13037);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/count/false", 13037);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/size/true", 13030);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/size/false", 13030);
        // The path linkednotebooks/size/true fits this entry and the literal true entry above. The
        // literal entries are listed first, and they carry a different code, 13030 rather than
        // 16005.
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/size/$", 16005);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/size", 13001);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/$", 13002);
        uriMatcher.addUri("com.example.notesprovider", "linkednotebooks/$/notes", 13003);
        uriMatcher.addUri("com.example.notesprovider", "firstsync", 17000);
        uriMatcher.addUri("com.example.notesprovider", "firstsync/$", 17001);
        uriMatcher.addUri("com.example.notesprovider", "firstsyncbiz", 17002);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes", 13005);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/inactive", 13020);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/count", 13027);
        uriMatcher.addUri("com.example.notesprovider", "linkednoteattrdata", 13023);
        uriMatcher.addUri("com.example.notesprovider", "linkednotessnippetresources", 13022);
        uriMatcher.addUri("com.example.notesprovider", "linkednotessnippetresourcessummary", 8003);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/stack/*", 13039);
        // This comes before linkednotes/$ and its longer forms. The path linkednotes/inactive/x
        // therefore sits next to the literal inactive entry rather than after the wildcard.
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/inactive/$", 16008);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$", 13006);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/snippet", 13021);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/snippet/text", 13026);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/content/enml", 13007);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/content/html", 13008);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/content/html/contentclass", 13025);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/content/html/*", 13009);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/content/scale", 13010);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/content/scale/*", 13011);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/thumbnail", 13014);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/thumbnail/data", 13015);
        uriMatcher.addUri("com.example.notesprovider", "linkedresources/$/thumbnail/data", 14007);
        uriMatcher.addUri("com.example.notesprovider", "linkedresources/$/thumbnail", 14008);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/resources", 13016);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/resources/*", 13017);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/tags", 16001);
        // Codes broadly cluster by path family, for example 13000s for linked notes and 14000s for
        // linked resources. Several entries break this: 8003 and 3006 are used for linked paths,
        // and the 16000s are spread across families. Do not infer a path from its code's range.
        uriMatcher.addUri("com.example.notesprovider", "alllinkednotes", 13012);
        uriMatcher.addUri("com.example.notesprovider", "alllinkednotes/$", 13013);
        uriMatcher.addUri("com.example.notesprovider", "businessnotes", 13031);
        uriMatcher.addUri("com.example.notesprovider", "allbusinessnotes", 13032);
        uriMatcher.addUri("com.example.notesprovider", "allactivebusinessnotes", 130321);
        uriMatcher.addUri("com.example.notesprovider", "linkedresources", 14000);
        uriMatcher.addUri("com.example.notesprovider", "linkedresources/$", 14001);
        uriMatcher.addUri("com.example.notesprovider", "linkedresources/$/data", 14002);
        uriMatcher.addUri("com.example.notesprovider", "linkedresources/$/inkpng", 14003);
        uriMatcher.addUri("com.example.notesprovider", "linkednotesandnotebooks", 13036);
        uriMatcher.addUri("com.example.notesprovider", "linkednotes/$/resources_recodata/*", 14004);
        uriMatcher.addUri("com.example.notesprovider", "linkedresourceappdata", 14005);
        uriMatcher.addUri("com.example.notesprovider", "linkednotetags", 15000);
        uriMatcher.addUri("com.example.notesprovider", "linkedtags", 13018);
        uriMatcher.addUri("com.example.notesprovider", "businesstags", 13034);
        uriMatcher.addUri("com.example.notesprovider", "linkedtags/count", 13038);
        uriMatcher.addUri("com.example.notesprovider", "linkedtags/notecount", 13033);
        uriMatcher.addUri("com.example.notesprovider", "linkedtags/nbinfo", 13035);
        // The code 3006 sits among the plain tag codes even though the path is under linkedtags.
        uriMatcher.addUri("com.example.notesprovider", "linkedtags/notes", 3006);
        uriMatcher.addUri("com.example.notesprovider", "linkedtags/$", 13019);
        uriMatcher.addUri("com.example.notesprovider", "linkedtags/$/notes", 16002);
        uriMatcher.addUri("com.example.notesprovider", "linked_searchhistory", 16006);
        uriMatcher.addUri("com.example.notesprovider", "syncstate", 18000);
        uriMatcher.addUri("com.example.notesprovider", "syncerrors", 18001);
        uriMatcher.addUri("com.example.notesprovider", "searchindex", 19000);
        uriMatcher.addUri("com.example.notesprovider", "notejs", 20000);
        uriMatcher.addUri("com.example.notesprovider", "editnotejs", 20001);
        uriMatcher.addUri("com.example.notesprovider", "audioicon", 20002);
        uriMatcher.addUri("com.example.notesprovider", "attachmenticon", 20003);
        uriMatcher.addUri("com.example.notesprovider", "overflowicon", 20008);
        uriMatcher.addUri("com.example.notesprovider", "videoicon", 20004);
        uriMatcher.addUri("com.example.notesprovider", "videoiconlarge", 20005);
        uriMatcher.addUri("com.example.notesprovider", "checkboxicon_unchecked", 20006);
        uriMatcher.addUri("com.example.notesprovider", "checkboxicon_checked", 20007);
        uriMatcher.addUri("com.example.notesprovider", "archiveicon", 20009);
        uriMatcher.addUri("com.example.notesprovider", "editicon", 20010);
        uriMatcher.addUri("com.example.notesprovider", "openicon", 20011);
        uriMatcher.addUri("com.example.notesprovider", "playicon", 20012);
        uriMatcher.addUri("com.example.notesprovider", "postitlogo", 20013);
        uriMatcher.addUri("com.example.notesprovider", "shortcuts", 21001);
        uriMatcher.addUri("com.example.notesprovider", "detailed_shortcuts", 21004);
        uriMatcher.addUri("com.example.notesprovider", "shortcutslog", 21002);
        uriMatcher.addUri("com.example.notesprovider", "unsynced_linked_nbs", 21003);
        uriMatcher.addUri("com.example.notesprovider", "shortcuts_increment", 21005);
        uriMatcher.addUri("com.example.notesprovider", "shortcuts_decrement", 21006);
        uriMatcher.addUri("com.example.notesprovider", "cache", 21007);
        uriMatcher.addUri("com.example.notesprovider", "shortcuts_count", 21008);
        uriMatcher.addUri("com.example.notesprovider", "notelocations", 1028);
        uriMatcher.addUri("com.example.notesprovider", "linkedlocations", 1029);
        uriMatcher.addUri("com.example.notesprovider", "recentNotebooks", 2006);
        uriMatcher.addUri("com.example.notesprovider", "recentLinkedNotebooks", 2007);
        uriMatcher.addUri("com.example.notesprovider", "recentBusinessNotebooks", 2008);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads", 22000);
        // The messaging entries use # for their variable segments where the note entries use $, so
        // copy the marker used by neighbouring entries. The collection and the single-item form
        // share 22000. The contacts and identities pairs do the same with 22004 and 22005, so the
        // handler must check the segment count.
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#", 22000);
        uriMatcher.addUri("com.example.notesprovider", "messages", 22001);
        uriMatcher.addUri("com.example.notesprovider", "messageattachments", 22002);
        uriMatcher.addUri("com.example.notesprovider", "messagethreadparticipants", 22003);
        uriMatcher.addUri("com.example.notesprovider", "contacts", 22004);
        uriMatcher.addUri("com.example.notesprovider", "contacts/#", 22004);
        uriMatcher.addUri("com.example.notesprovider", "identities", 22005);
        uriMatcher.addUri("com.example.notesprovider", "identities/#", 22005);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/messages", 22006);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/messages/#", 22011);
        uriMatcher.addUri("com.example.notesprovider", "messagethreadchanges", 22019);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/messagethreadchanges", 22018);
        // Three different paths resolve to 22002: messageattachments, this form, and the nested
        // form under a thread and message. The handler receives the same code for all three.
        uriMatcher.addUri("com.example.notesprovider", "messageattachments/#", 22002);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/messages/#/attachments", 22002);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/participants", 22003);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/participants/#", 22012);
        uriMatcher.addUri("com.example.notesprovider", "messagethreads/#/withremovedparticipants", 22021);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessages", 22007);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessagethreadchanges", 22020);
        // This code has six digits while its siblings have five. Any switch that dispatches on it
        // must use this exact value.
        uriMatcher.addUri("com.example.notesprovider", "outboundmessages/#", 220010);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessagethreads/#/participants", 22009);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessages/#/attachments", 22008);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessagethreads/#/messages", 22013);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessagethreads", 22014);
        uriMatcher.addUri("com.example.notesprovider", "outboundmessagethreads/#", 22015);
        uriMatcher.addUri("com.example.notesprovider", "userprofiles", 22016);
        uriMatcher.addUri("com.example.notesprovider", "sharednotes", 22017);
        uriMatcher.addUri("com.example.notesprovider", "websocket", 23002);
        uriMatcher.addUri("com.example.notesprovider", "task", 23000);
        uriMatcher.addUri("com.example.notesprovider", "tasknote", 23001);
        uriMatcher.addUri("com.example.notesprovider", "taskrule", 23003);
        uriMatcher.addUri("com.example.notesprovider", "attendee", 23004);
        uriMatcher.addUri("com.example.notesprovider", "event", 23005);
        uriMatcher.addUri("com.example.notesprovider", "attendee_event", 23006);
        uriMatcher.addUri("com.example.notesprovider", "festival", 23007);
        // Codes need to be unique across the whole table unless paths are deliberately grouped.
        // The only shared codes are the filter, linkednotebooks and messaging groups noted above,
        // so check a new code against every existing entry.
        uriMatcher.addUri("com.example.notesprovider", "ralverix", 27000);
        uriMatcher.addUri("com.example.notesprovider", "ralverix_notebook", 27001);
        uriMatcher.addUri("com.example.notesprovider", "velvitra", 24000);
        uriMatcher.addUri("com.example.notesprovider", "cospacenotebook", 24001);
        uriMatcher.addUri("com.example.notesprovider", "cospacenote", 24002);
        uriMatcher.addUri("com.example.notesprovider", "cospacemember", 24003);
    }
}
