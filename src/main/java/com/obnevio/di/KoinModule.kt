/*
 * Registers the Koin dependency graph for the member repositories, comment and mention use cases,
 * library data and several view models. Koin builds each entry on first lookup: single entries
 * keep one instance for the app, factory entries build a new one on every lookup, and viewModel
 * entries are tied to the view model's owner. ProfileUseCase and PrivilegeUseCase each need one
 * String parameter, which the comment and mention view models pass on from their own parameters.
 * Entries that use androidApplication() or Context fail unless the Koin setup called
 * androidContext().
 */
package com.obnevio.di

import android.content.Context
import com.evernote.client.Account2
import com.evernote.repository.AiSwitchRepository
import com.evernote.util.AccountUtils
import com.evernote.viewmodel.AiPreferenceViewModel
import com.google.gson.Gson
import com.obnevio.ai.chat.http.AiChatClient
import com.obnevio.velvitra.dbhelper.MemberRepository
import com.obnevio.everheadset.translate.RecDeviceTranslateViewModel
import com.obnevio.library.http.LibraryApiProvider
import com.obnevio.library.repository.LibraryRepository
import com.obnevio.library.viewmodel.LibraryDetailViewModel
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.peltelio.ai.viewmodel.AiAssistantViewModel
import com.obnevio.peltelio.comment.data.VelviTraMemberRepositoryImpl
import com.obnevio.peltelio.comment.data.NoteBookMemberRepositoryImpl
import com.obnevio.peltelio.comment.data.RecentContactsRepositoryImpl
import com.obnevio.peltelio.comment.data.SingleNoteShareMemberRepositoryImpl
import com.obnevio.peltelio.comment.data.UserProfileRepositoryImpl
import com.obnevio.peltelio.comment.domain.PrivilegeUseCase
import com.obnevio.peltelio.comment.domain.ProfileUseCase
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import com.obnevio.peltelio.comment.viewmodel.MentionListViewModel
import com.obnevio.peltelio.comment.viewmodel.ShareToMentionViewModel
import org.koin.android.error.MissingAndroidContextException
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import app.profile.ProfileInfoCache
import repository.CoSpaceMemberRepository
import repository.NoteBookMemberRepository
import repository.RecentContactsRepository
import repository.SingleNoteShareMemberRepository
import repository.UserProfileRepository

val koinModule: Module = module {
    // A single, so every VelviTraMemberRepositoryImpl built by the factory below shares this one
    // instance.
    single { MemberRepository() }

    // Registers the ProfileInfoCache object itself, so every lookup returns that same object.
    single { ProfileInfoCache }

    // The api value is read once, on first lookup, and then reused.
    single { AiChatClient.api }

    single { AiSwitchRepository(get()) }
    // Every lookup must supply a String parameter, or building this use case fails. A new use case
    // is built each time, with fresh repositories from the factories below.
    factory { params ->
        ProfileUseCase(
            get<RecentContactsRepository>(),
            get<NoteBookMemberRepository>(),
            get<CoSpaceMemberRepository>(),
            get<SingleNoteShareMemberRepository>(),
            get<UserProfileRepository>(),
            get(),
            params.get<String>()
        )
    }

    factory { param ->
        PrivilegeUseCase(get<SingleNoteShareMemberRepository>(), param.get<String>())
    }

    // The current account is read again on every lookup, so repositories built later get whichever
    // account is current at that moment.
    factory { AccountUtils.accountManager().account }

    // 单笔记分享成员 repo
    factory<SingleNoteShareMemberRepository> {
        SingleNoteShareMemberRepositoryImpl(get<Account2>(), androidApplication())
    }
    factory<CoSpaceMemberRepository> {
        VelviTraMemberRepositoryImpl(get<MemberRepository>(), get())
    }
    // 笔记本成员 repo
    factory<NoteBookMemberRepository> {
        // Any failure while resolving Context, whatever its cause, is rethrown as a
        // missing-context error.
        val context = try {
            get<Context>()
        } catch (e: Exception) {
            throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        NoteBookMemberRepositoryImpl(context, get())
    }

    // 最近联系人 repo
    factory<RecentContactsRepository> {
        RecentContactsRepositoryImpl(get<Account2>())
    }

    // UserProfileRepository
    factory<UserProfileRepository> {
        UserProfileRepositoryImpl(get<Account2>())
    }

    single { Gson() }

    // library
    single { LibraryApiProvider.instance }
    // Both arguments are resolved by their parameter types from this module.
    single { LibraryRepository(get(), get()) }
    viewModel { LibraryViewModel(get()) }
    viewModel { LibraryDetailViewModel(get()) }

    // The same parameters reach both PrivilegeUseCase and the view model. For example, requesting
    // it with parametersOf("abc") gives PrivilegeUseCase(repo, "abc") and
    // ShareToMentionViewModel(useCase, "abc").
    viewModel { params ->
        ShareToMentionViewModel(get<PrivilegeUseCase> { params }, params.get<String>())
    }
    // Both use cases and the view model read the same first String, so all three share one value.
    viewModel { params ->
        CommentViewModel(
            get<PrivilegeUseCase> { params },
            get<ProfileUseCase> { params },
            params.get<String>(),
            androidApplication()
        )
    }
    viewModel { params ->
        MentionListViewModel(get<ProfileUseCase> { params },
            get<PrivilegeUseCase> { params },
            params.get<String>())
    }

    viewModel { AiPreferenceViewModel(get<AiSwitchRepository>()) }
    viewModel { AiAssistantViewModel() }
    viewModel { RecDeviceTranslateViewModel() }
}
