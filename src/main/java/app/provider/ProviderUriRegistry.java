/*
 * Builds one shared table that maps content paths under ProviderContract.AUTHORITY to integer
 * codes, so provider code can turn an incoming path into a number and branch on it. The table is
 * filled once, by the static initializer during class initialization, and is read through the
 * public static uriMatcher field. Codes are grouped by subject in numeric blocks: notes near 1000,
 * notebooks near 2000, tags near 3000, linked items near 13000 and messaging near 22000. Several
 * patterns share one code, so a caller that must tell them apart has to look at the path, not only
 * the code.
 */
package app.provider;

import com.evernote.publicinterface.ProviderContract;

/**
 * The class has no instance members; all of its state is the one static matcher, shared by every
 * caller in the process.
 */
public class ProviderUriRegistry {
    /**
     * The -1 given to the constructor differs from every code registered below, all of which are
     * positive, so it cannot be mistaken for a registered code. This initializer runs before the
     * static block because it is declared first; the block's reads of uriMatcher rely on that
     * textual order.
     */
    public static final ContentUriMatcher uriMatcher = new ContentUriMatcher(-1);

    static {
        uriMatcher.addUri(ProviderContract.AUTHORITY, "preference/*", 100);
        // The four recently-viewed variants are separate single-segment literals with consecutive
        // codes 200 to 203, so each variant is picked by the path text rather than by a parameter
        // segment.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentlyviewednotes", 200);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentlyviewedpersonalnotes", 201);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentlyviewedbusinessnotes", 202);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentlyviewedpersonalnotesexcludenotownedcospacenotes", 203);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes", 1000);
        // notes/count (1021) and notes/inactive (1016) are literal second segments at the same
        // depth as notes/$ (1001) registered below. Which code a path like notes/count yields
        // depends on how ContentUriMatcher ranks a literal against '$', so check that rule before
        // adding another literal under notes.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/count", 1021);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/stack/*", 12000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/inactive", 1016);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "noteattrdata", 1017);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notessnippetresources", 1015);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notesnippetresourcessummary", 8002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/places", 1018);
        // Each deeper literal in the places chain gets its own code: notes/places is 1018,
        // notes/places/non_null is 1019 and notes/places/non_null/count is 1020.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/places/non_null", 1019);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/places/non_null/count", 1020);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$", 1001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/inactive/$", 1031);
        // Paths under notes/$ extend the same note segment with fixed suffixes, and the suffix
        // alone picks the code: notes/$/snippet gives 1014 while notes/$/snippet/text gives 1023.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/snippet", 1014);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/snippet/text", 1023);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/tags", 1002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/resources", 1010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/resources/*", 1011);
        // The deepest pattern in the table, six segments with three '$' positions, and the only
        // entry in the 28000 block.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/hash/$/resources/$", 28000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "personal_notes", 1030);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "relatednotes/$", 1024);
        // relatednotes is registered in two shapes with different codes: one '$' segment gives
        // 1024 and two '*' segments give 1025, so the count of segments after relatednotes decides
        // the code.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "relatednotes/*/*", 1025);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "allnotes", 1012);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "allnotes/$", 1013);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "allaccountnotes", 1026);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "allaccountnotes/contentclass/*", 1027);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/content/enml", 1003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/content/html", 1004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/content/html/contentclass", 1022);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/content/html/*", 1005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/content/scale", 1006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/content/scale/*", 1007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/thumbnail", 1008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/thumbnail/data", 1009);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resources/$/thumbnail/data", 5007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resources/$/thumbnail", 5008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notetags", 9000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "snippets", 8000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "snippets_for_notebook", 8001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks", 2000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks/notecount", 2002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks/count", 2005);
        // notebooks/size/$ takes 16004 while notebooks/size alone takes 2004, so a size request
        // for one notebook and one for all notebooks reach different codes.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks/size/$", 16004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks/size", 2004);
        // notebooks/$ sits at the same depth as the literals notecount, count and size above, so
        // those words compete with the '$' position when a path is matched.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks/$", 2001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebooks/$/notes", 2003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tags", 3000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tags/count", 3005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tags/notecount", 3002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tags/notes", 3004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tags/$", 3001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tags/$/notes", 3003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "smarttags", 3007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "savedsearches", 4000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "savedsearches/$", 4001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "remindernotes", 3008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businessremindernotes", 3009);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resources", 5000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resources/$", 5001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resources/$/data", 5002);
        // Although its first segment is notes, this pattern is keyed in the 5000 resource block
        // (5004), so it is grouped with the resource codes, not the note codes.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notes/$/resources_recodata/*", 5004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resourceappdata", 5006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "resources/$/inkpng", 5005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "errorLogs", 6000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedsearch/$/*", 16003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businesssearch/*", 16007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "search/*", 7000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchall/*", 7001);
        // searchfilterall mixes '*' and '$' across three parameter segments and has its own code
        // 10013, separate from the plain searchfilter family.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchfilterall/*/$/*", 10013);
        // The three searchfilter shapes, with three, one or no parameter segments, all give 10000,
        // so the code only says a filter query was made; which parts were supplied must be read
        // from the path segments. businessfilter (10010) and linkedsearchfilter (10005) follow the
        // same scheme.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchfilter/*/*/*", 10000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchfilter/*", 10000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchfilter/", 10000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businessfilter/*/*/*", 10010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businessfilter/*", 10010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businessfilter", 10010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedsearchfilter/*/$/*", 10005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedsearchfilter/$/*", 10005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedsearchfilter/$/", 10005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "search_suggest_query/*", 100000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchhistory", 10001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchdefinition", 10002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchresult", 10003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentsearch", 10006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "business_recentsearch", 10015);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "savedsearch", 10007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "personal_savedsearch", 10014);
        // The four context paths each take two '*' segments, with personal forms at 10008 and
        // 10009 and business forms at 10011 and 10012.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notebookcontext/*/*", 10008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tagcontext/*/*", 10009);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businessnotebookcontext/*/*", 10011);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businesstagcontext/*/*", 10012);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "guidupdates", 11000);
        // true and false are literal final segments that share one code (13028 here, and likewise
        // 13029, 13037 and 13030 below), so the code gives the kind of request and the flag must
        // be read from the last segment.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/true", 13028);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/false", 13028);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/notecount/true", 13029);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/notecount/false", 13029);
        // linkednotebooks/ with a trailing slash has its own code 13000, apart from the boolean
        // forms at 13028; linkednotebooks/notecount/ (13004) stands apart from 13029 the same way.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/", 13000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/notecount/", 13004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/count", 13024);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/count/true", 13037);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/count/false", 13037);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/size/true", 13030);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/size/false", 13030);
        // linkednotebooks/size/$ (16005) shares its depth with the literal size/true and
        // size/false forms above, so which code those paths give depends on how the matcher ranks
        // literals against '$'.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/size/$", 16005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/size", 13001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/$", 13002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotebooks/$/notes", 13003);
        // firstsync alone (17000) and firstsync with one '$' segment (17001) are split by that
        // segment's presence; firstsyncbiz is a separate literal at 17002.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "firstsync", 17000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "firstsync/$", 17001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "firstsyncbiz", 17002);
        // The linked note paths follow the shapes of the note paths with codes in the 13000 block,
        // but not all of them: linkednotes/$/tags is 16001 and linkednotes/inactive/$ is 16008.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes", 13005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/inactive", 13020);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/count", 13027);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednoteattrdata", 13023);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotessnippetresources", 13022);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotessnippetresourcessummary", 8003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/stack/*", 13039);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/inactive/$", 16008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$", 13006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/snippet", 13021);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/snippet/text", 13026);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/content/enml", 13007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/content/html", 13008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/content/html/contentclass", 13025);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/content/html/*", 13009);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/content/scale", 13010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/content/scale/*", 13011);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/thumbnail", 13014);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/thumbnail/data", 13015);
        // Linked resource paths use the 14000 block, shaped like the resource paths in the 5000
        // block.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresources/$/thumbnail/data", 14007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresources/$/thumbnail", 14008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/resources", 13016);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/resources/*", 13017);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/tags", 16001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "alllinkednotes", 13012);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "alllinkednotes/$", 13013);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businessnotes", 13031);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "allbusinessnotes", 13032);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "allactivebusinessnotes", 130321);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresources", 14000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresources/$", 14001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresources/$/data", 14002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresources/$/inkpng", 14003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotesandnotebooks", 13036);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotes/$/resources_recodata/*", 14004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedresourceappdata", 14005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkednotetags", 15000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags", 13018);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "businesstags", 13034);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags/count", 13038);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags/notecount", 13033);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags/nbinfo", 13035);
        // linkedtags/notes takes 3006, among the plain tag codes 3000 to 3005, not in the 13000
        // linked block, so code grouping cases by range finds it with the tag codes.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags/notes", 3006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags/$", 13019);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedtags/$/notes", 16002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linked_searchhistory", 16006);
        // Sync state and sync errors share the 18000 block; the search index has 19000 alone.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "syncstate", 18000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "syncerrors", 18001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "searchindex", 19000);
        // The 20000 block runs from 20000 to 20013, but the listing does not follow numeric order
        // (overflowicon at 20008 sits between 20003 and 20004), so a new entry here should take
        // the next unused value, 20014, rather than follow its text position.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notejs", 20000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "editnotejs", 20001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "audioicon", 20002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "attachmenticon", 20003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "overflowicon", 20008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "videoicon", 20004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "videoiconlarge", 20005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "checkboxicon_unchecked", 20006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "checkboxicon_checked", 20007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "archiveicon", 20009);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "editicon", 20010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "openicon", 20011);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "playicon", 20012);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "postitlogo", 20013);
        // Shortcut codes span 21001 to 21008 and are also listed out of numeric order; 21000 is
        // not used by any entry.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "shortcuts", 21001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "detailed_shortcuts", 21004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "shortcutslog", 21002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "unsynced_linked_nbs", 21003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "shortcuts_increment", 21005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "shortcuts_decrement", 21006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "cache", 21007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "shortcuts_count", 21008);
        // The two location paths take 1028 and 1029 in the notes block, and the recent-notebook
        // paths below take 2006 to 2008 in the notebooks block.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "notelocations", 1028);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "linkedlocations", 1029);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentNotebooks", 2006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentLinkedNotebooks", 2007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "recentBusinessNotebooks", 2008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads", 22000);
        // messagethreads with and without a '#' segment share 22000, so the code does not say
        // whether a thread id was given; the path must be checked. contacts (22004) and identities
        // (22005) are registered in both forms the same way.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#", 22000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messages", 22001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messageattachments", 22002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreadparticipants", 22003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "contacts", 22004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "contacts/#", 22004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "identities", 22005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "identities/#", 22005);
        // Messages under a thread split by depth: messagethreads/#/messages gives 22006 and one
        // more '#' segment gives 22011.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/messages", 22006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/messages/#", 22011);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreadchanges", 22019);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/messagethreadchanges", 22018);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messageattachments/#", 22002);
        // messageattachments, messageattachments/# and this thread-scoped attachments path all
        // give 22002, and messagethreads/#/participants shares 22003 with
        // messagethreadparticipants, so one case serves both the flat path and the path nested
        // under a thread.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/messages/#/attachments", 22002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/participants", 22003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/participants/#", 22012);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "messagethreads/#/withremovedparticipants", 22021);
        // Outbound messages and threads have codes distinct from the inbound message paths, so an
        // outbound request is told apart from an inbound one by code alone.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessages", 22007);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessagethreadchanges", 22020);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessages/#", 220010);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessagethreads/#/participants", 22009);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessages/#/attachments", 22008);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessagethreads/#/messages", 22013);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessagethreads", 22014);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "outboundmessagethreads/#", 22015);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "userprofiles", 22016);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "sharednotes", 22017);
        // The 23000 block is listed out of order too: websocket (23002) comes before task (23000).
        uriMatcher.addUri(ProviderContract.AUTHORITY, "websocket", 23002);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "task", 23000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "tasknote", 23001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "taskrule", 23003);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "attendee", 23004);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "event", 23005);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "attendee_event", 23006);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "festival", 23007);
        // ralverix and ralverix_notebook take 27000 and 27001, while velvitra opens the 24000
        // block continued by the cospace paths below.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "ralverix", 27000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "ralverix_notebook", 27001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "velvitra", 24000);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "cospacenotebook", 24001);
        uriMatcher.addUri(ProviderContract.AUTHORITY, "cospacenote", 24002);
        // The last registration; because class initialization completes this static block before
        // any other code can read uriMatcher through the class, every entry here, this one
        // included, is present at the first lookup.
        uriMatcher.addUri(ProviderContract.AUTHORITY, "cospacemember", 24003);
    }
}
