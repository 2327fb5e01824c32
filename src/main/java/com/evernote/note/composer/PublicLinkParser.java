/*
 * Splits free text into plain text and note links and hands each piece, in order, to a Sink, so
 * callers choose the output form. parse passes ordinary tokens through unchanged. Each public note
 * URL becomes a link showing the note's title, with a view URI built after the note's notebook is
 * found through the account's UI helper. linkify is the Sink that produces a
 * SpannableStringBuilder with URL spans.
 */
package com.evernote.note.composer;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import com.evernote.client.Account2;
import com.evernote.database.dao.DaoHelperKt;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.PublicNoteUrl;

import java.util.StringTokenizer;

public class PublicLinkParser {
   private final PublicLinkParser.Resolver resolver;

   public PublicLinkParser(Account2 account) {
      this.resolver = new AccountResolver(account);
   }

   public <Result> Result parse(CharSequence text, PublicLinkParser.Sink<Result> sink) {
      StringTokenizer tokenizer = new StringTokenizer(text.toString(), "\n\t ", true);

      while(tokenizer.hasMoreElements()) {
         String token = (String)tokenizer.nextElement();
         // Only the https prefix is detected, and any text before it in the same token is emitted
         // as plain text.
         int linkStart = token.indexOf("https://");
         if (linkStart == -1) {
            sink.appendText(token);
         } else {
            if (linkStart > 0) {
               sink.appendText(token.substring(0, linkStart));
            }

            String url = token.substring(linkStart);
            Uri uri = Uri.parse(url);
            // URLs that are neither public shard note URIs nor public note URLs pass through
            // unchanged as text.
            if (EvernoteLinks.isPublicShardNoteUri(uri) || PublicNoteUrl.matches(uri)) {
               // The cast holds because the constructor always sets an AccountResolver.
               AccountResolver accountResolver = (AccountResolver)this.resolver;
               EvernoteLinks.NoteLinkInfo linkInfo = EvernoteLinks.getNoteLinkInfo(accountResolver.account, uri);
               Pair<String, String> link;
               // A notebook found by the non-linked lookup keeps the note's own view URI;
               // otherwise the linked notebook guid goes into it. In both branches a missing title
               // falls back to the view URI.
               if (accountResolver.resolve(linkInfo.guid, false) != null) {
                  String title = accountResolver.account.getUiHelper().getNoteTitle(linkInfo.guid, false);
                  String viewUri = EvernoteLinks.buildNoteViewUri(linkInfo.guid, (String)null, Integer.toString(linkInfo.userId), linkInfo.shardId).toString();
                  if (title == null) {
                     title = viewUri;
                  }

                  link = Pair.create(title, viewUri);
               } else {
                  String linkedNotebookGuid = accountResolver.resolve(linkInfo.guid, true);
                  String viewUri = EvernoteLinks.buildNoteViewUri(linkInfo.guid, linkedNotebookGuid, Integer.toString(linkInfo.userId), linkInfo.shardId).toString();
                  String title = accountResolver.account.getUiHelper().getNoteTitle(linkInfo.guid, true);
                  if (title == null) {
                     title = viewUri;
                  }

                  link = Pair.create(title, viewUri);
               }

               // A public note URL keeps the original URL as the link target; a shard URI links to
               // the built view URI.
               if (PublicNoteUrl.matches(uri)) {
                  sink.appendLink(link.first, url);
               } else {
                  sink.appendLink(link.first, link.second);
               }
            } else {
               sink.appendText(token.substring(linkStart));
            }
         }
      }

      return sink.result();
   }

   public SpannableStringBuilder linkify(CharSequence text) {
      return this.parse(text, new PublicLinkParser.Sink<SpannableStringBuilder>() {
         private SpannableStringBuilder builder;
         {
            this.builder = new SpannableStringBuilder();
         }

         public void appendLink(String title, String url) {
            this.builder.append(title, DaoHelperKt.createUrlSpan(url), 33);
         }

         public void appendText(String text) {
            this.builder.append(text);
         }

         public SpannableStringBuilder result() {
            return this.builder;
         }
      });
   }

   public interface Resolver {
   }

   // Looks up notebook guids for notes of the given account
   private static final class AccountResolver implements Resolver {
      final Account2 account;

      AccountResolver(Account2 account) {
         this.account = account;
      }

      public String resolve(String guid, boolean linked) {
         return linked ? this.account.getUiHelper().getLinkedNotebookGuid(guid) : this.account.getUiHelper().getNotebookGuid(guid, false);
      }
   }

   /**
    * parse calls appendText and appendLink in text order, then result once.
    */
   public interface Sink<Result> {
      void appendLink(String title, String url);

      void appendText(String text);

      Result result();
   }
}
