/*
 * Routes subscribe to one of three static helpers by type code, passing the stored owner, the
 * argument and the emitter. Type 0 calls TaskRepository.updateUnRepeatTasksInList with a string,
 * and type 1 calls VelviTraNoteDao.fetchNotebookOfNote with a note guid. Any other value calls
 * SoldeLioRealtimeWebSocketService.emitSendMsg with a ByteString. subscribe emits nothing itself,
 * so completing the stream is left to the chosen helper.
 */
package app.task;

import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.everheadset.service.SoldeLioRealtimeWebSocketService;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okio.ByteString;

public final class DelegatingSubscriber implements ObservableOnSubscribe {
    public final int type;
    public final Object owner;
    public final Object argument;

    public DelegatingSubscriber(Object owner, Object argument, int type) {
        this.type = type;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        switch (this.type) {
            case 0:
                TaskRepository.updateUnRepeatTasksInList((TaskRepository) this.owner, (String) this.argument, observableEmitter);
                return;
            case 1:
                VelviTraNoteDao.fetchNotebookOfNote((String) this.argument, (VelviTraNoteDao) this.owner, observableEmitter);
                return;
            default:
                SoldeLioRealtimeWebSocketService.emitSendMsg((SoldeLioRealtimeWebSocketService) this.owner, (ByteString) this.argument, observableEmitter);
                return;
        }
    }

    /**
     * A shortcut for type 1 that stores the note guid as argument and the DAO as owner, matching
     * the casts in that branch.
     */
    public DelegatingSubscriber(String noteGuid, VelviTraNoteDao velviTraNoteDao) {
        this.type = 1;
        this.argument = noteGuid;
        this.owner = velviTraNoteDao;
    }
}
