/*
 * Base for game screens that connects the shared socket from SocketSingleton to the event bus.
 * onCreate attaches one Emitter listener per socket event, starts the connection and registers the
 * activity on BusProvider. onDestroy removes the same listeners, disconnects when no other screen
 * is listening, and unregisters. Each room event arrives as a gzip-compressed string, which is
 * decompressed, parsed by Gson into a response class and posted on BusProvider from the UI thread.
 * Connection events update isConnected and post empty marker responses, and outgoing calls go
 * through emit.
 */
package com.obrilio.batak.base;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.obrilio.batak.SocketSingleton;
import com.obrilio.batak.model.BaseModel;
import com.obrilio.batak.responses.BotPlayedResponse;
import com.obrilio.batak.responses.ConnectResponse;
import com.obrilio.batak.responses.ConnectionErrorResponse;
import com.obrilio.batak.responses.DisconnectResponse;
import com.obrilio.batak.responses.ErrorResponse;
import com.obrilio.batak.responses.GetInfoMessageResponse;
import com.obrilio.batak.responses.GetMessageResponse;
import com.obrilio.batak.responses.GetRoomResponse;
import com.obrilio.batak.responses.GetUsersResponse;
import com.obrilio.batak.responses.JoinRoomResponse;
import com.obrilio.batak.responses.LeaveRoomResponse;
import com.obrilio.batak.responses.UserJoinedRoomResponse;
import com.obrilio.batak.responses.UserLeavedRoomResponse;
import com.obrilio.batak.responses.UserPausedRoomResponse;
import com.obrilio.batak.responses.UserResumedRoomResponse;
import com.obrilio.batak.utils.ByteUtils;

import io.socket.emitter.Emitter;

/**
 * Oyun ekranında oynanacak olan diğer ekranlar buradan türetiliyor
 */
public abstract class BaseGameActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Taken from the runtime class, so logs carry the name of the concrete subclass.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Written only inside runOnUiThread by the connect, disconnect and error listeners: true after
     * a connect event, and false after a disconnect, connect error or timeout. It stays false
     * until the first connect event.
     */
    protected boolean isConnected = false;

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO client callbacks run on the client's own event thread, so every listener
            // does its work through runOnUiThread, and bus subscribers and views run on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isConnected = true;
                    // The first argument is only logged; ConnectResponse is built with no
                    // arguments, so subscribers get no connection details from it.
                    if (args != null && args.length > 0) {
                        Log.e(TAG, "OnConnect " + args[0].toString());
                    } else {
                        Log.e(TAG, "OnConnect");
                    }
                    BusProvider.post(new ConnectResponse());
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set before the bus post, so a subscriber reacting to DisconnectResponse
                    // already sees isConnected as false.
                    isConnected = false;
                    if (args != null && args.length > 0) {
                        final String response = args[0].toString();

                        // Only reasons containing RangeError, size or max go to Crashlytics as a
                        // RuntimeException; any other reason is only logged.
                        if (response.contains("RangeError") || response.contains("size") || response.contains("max")) {
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(response));
                        }

                        Log.e(TAG, "OnDisconnect " + args[0].toString());
                    } else {
                        Log.e(TAG, "OnDisconnect");
                    }
                    BusProvider.post(new DisconnectResponse());
                }
            });

        }
    };


    /**
     * Also attached to connect_timeout in onCreate, so a timeout and a connect error both set
     * isConnected to false and post ConnectionErrorResponse.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isConnected = false;
                    if (args != null && args.length > 0) {

                        final String response = args[0].toString();

                        if (response.contains("RangeError") || response.contains("size") || response.contains("max")) {
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(response));
                        }

                        Log.e(TAG, "OnConnectionError " + args[0].toString());
                    } else {
                        Log.e(TAG, "OnConnectionError");
                    }
                    BusProvider.post(new ConnectionErrorResponse());
                }
            });

        }
    };

    /**
     * Every room listener has the same shape: args[0] holds the compressed payload as a string,
     * ByteUtils.getDecompressedGzipString turns it back into JSON, and Gson maps it to the
     * response class that bus subscribers are matched on. Only args[0] is read.
     */
    private Emitter.Listener onJoinRoomListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onJoinRoomListener");
                    JoinRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), JoinRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener onErrorListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onErrorListener");
                    ErrorResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), ErrorResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    /**
     * Bound to DISCONNECT_TO_ROOM, while onUserLeavedListener below is bound to
     * USER_DISCONNECTED_TO_ROOM; the two post different types, LeaveRoomResponse and
     * UserLeavedRoomResponse.
     */
    private Emitter.Listener onLeaveRoomListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onLeaveRoomListener");
                    LeaveRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), LeaveRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener onUserJoinedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onUserJoinedListener");
                    UserJoinedRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), UserJoinedRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener onUserLeavedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onUserLeavedListener");
                    UserLeavedRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), UserLeavedRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    /**
     * Bound to USER_PAUSED_TO_ROOM; onUserResumedListener further below is bound to
     * USER_RESUME_TO_ROOM.
     */
    private Emitter.Listener onUserPausedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onUserPausedListener");
                    UserPausedRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), UserPausedRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    /**
     * Bound to UPDATE_ROOM, and getUsersListener below to UPDATE_USER; the field names differ from
     * the event names, so check onCreate for the pairing.
     */
    private Emitter.Listener getRoomListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "getRoomListener");
                    GetRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), GetRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener getUsersListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "getUsersListener");
                    GetUsersResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), GetUsersResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    /**
     * Bound to UPDATE_ROOM_CARDS but parsed as GetMessageResponse, the same type onMessageListener
     * posts for SEND_MESSAGE_TO_ROOM. Any bus subscriber for GetMessageResponse therefore receives
     * both events and cannot tell them apart by type.
     */
    private Emitter.Listener updateRoomCardsListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "updateRoomCardsListener");
                    GetMessageResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), GetMessageResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener onBotPlayedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onBotPlayedListener");
                    BotPlayedResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), BotPlayedResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener onUserResumedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onUserResumedListener");
                    UserResumedRoomResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), UserResumedRoomResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    private Emitter.Listener onMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onMessageListener");
                    GetMessageResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), GetMessageResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    /**
     * Bound to INFO_MESSAGE; its payload becomes GetInfoMessageResponse, a type separate from
     * GetMessageResponse.
     */
    private Emitter.Listener onInfoMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onInfoMessageListener");
                    GetInfoMessageResponse response = new Gson().fromJson(ByteUtils.getDecompressedGzipString(args[0].toString()), GetInfoMessageResponse.class);
                    BusProvider.post(response);
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connection listeners are attached before connect(), so the first connect, error or
        // timeout event is delivered to them.
        SocketSingleton.get().getSocket().on("connect", onConnect);
        SocketSingleton.get().getSocket().on("disconnect", onDisconnect);
        SocketSingleton.get().getSocket().on("connect_error", onConnectError);
        SocketSingleton.get().getSocket().on("connect_timeout", onConnectError);

        // Each game screen calls this on the same shared socket from its own onCreate.
        SocketSingleton.get().getSocket().connect();

        // Room events are matched by Method.getAction(), while emit sends under
        // Method.getMethodName(); keep both in mind when adding a Method.
        SocketSingleton.get().getSocket().on(Method.CONNECT_TO_ROOM.getAction(), onJoinRoomListener);
        SocketSingleton.get().getSocket().on(Method.ERROR_STATE.getAction(), onErrorListener);
        SocketSingleton.get().getSocket().on(Method.DISCONNECT_TO_ROOM.getAction(), onLeaveRoomListener);
        SocketSingleton.get().getSocket().on(Method.USER_CONNECTED_TO_ROOM.getAction(), onUserJoinedListener);
        SocketSingleton.get().getSocket().on(Method.USER_DISCONNECTED_TO_ROOM.getAction(), onUserLeavedListener);
        SocketSingleton.get().getSocket().on(Method.USER_PAUSED_TO_ROOM.getAction(), onUserPausedListener);
        SocketSingleton.get().getSocket().on(Method.USER_RESUME_TO_ROOM.getAction(), onUserResumedListener);
        SocketSingleton.get().getSocket().on(Method.SEND_MESSAGE_TO_ROOM.getAction(), onMessageListener);
        SocketSingleton.get().getSocket().on(Method.UPDATE_ROOM.getAction(), getRoomListener);
        SocketSingleton.get().getSocket().on(Method.UPDATE_USER.getAction(), getUsersListener);
        SocketSingleton.get().getSocket().on(Method.UPDATE_ROOM_CARDS.getAction(), updateRoomCardsListener);
        SocketSingleton.get().getSocket().on(Method.PLAY_BOT.getAction(), onBotPlayedListener);
        SocketSingleton.get().getSocket().on(Method.INFO_MESSAGE.getAction(), onInfoMessageListener);

        // Registers this activity so that subclasses can receive the responses the listeners post.
        BusProvider.register(this);
    }


    @Override
    protected void onDestroy() {
        // The socket is shared through SocketSingleton, so it is disconnected only when no other
        // screen listens on it, and off(event, listener) drops only this activity's listeners.
        if (SocketSingleton.get().getSocket().listeners("connect").size() <= 1)
            SocketSingleton.get().getSocket().disconnect();

        // off(event, listener) must get the same instance passed to on() in onCreate, which is why
        // each listener is kept in a field; connect_timeout is removed separately because
        // onConnectError was attached to it as well.
        SocketSingleton.get().getSocket().off("connect", onConnect);
        SocketSingleton.get().getSocket().off("disconnect", onDisconnect);
        SocketSingleton.get().getSocket().off("connect_error", onConnectError);
        SocketSingleton.get().getSocket().off("connect_timeout", onConnectError);
        SocketSingleton.get().getSocket().off(Method.CONNECT_TO_ROOM.getAction(), onJoinRoomListener);
        SocketSingleton.get().getSocket().off(Method.ERROR_STATE.getAction(), onErrorListener);
        SocketSingleton.get().getSocket().off(Method.SEND_MESSAGE_TO_ROOM.getAction(), onMessageListener);
        SocketSingleton.get().getSocket().off(Method.DISCONNECT_TO_ROOM.getAction(), onLeaveRoomListener);
        SocketSingleton.get().getSocket().off(Method.USER_CONNECTED_TO_ROOM.getAction(), onUserJoinedListener);
        SocketSingleton.get().getSocket().off(Method.USER_DISCONNECTED_TO_ROOM.getAction(), onUserLeavedListener);
        SocketSingleton.get().getSocket().off(Method.USER_RESUME_TO_ROOM.getAction(), onUserResumedListener);
        SocketSingleton.get().getSocket().off(Method.USER_PAUSED_TO_ROOM.getAction(), onUserPausedListener);
        SocketSingleton.get().getSocket().off(Method.UPDATE_ROOM.getAction(), getRoomListener);
        SocketSingleton.get().getSocket().off(Method.UPDATE_ROOM_CARDS.getAction(), updateRoomCardsListener);
        SocketSingleton.get().getSocket().off(Method.UPDATE_USER.getAction(), getUsersListener);
        SocketSingleton.get().getSocket().off(Method.PLAY_BOT.getAction(), onBotPlayedListener);
        SocketSingleton.get().getSocket().off(Method.INFO_MESSAGE.getAction(), onInfoMessageListener);

        super.onDestroy();
        // The bus registration is removed last, mirroring onCreate, where it was added last.
        BusProvider.unregister(this);
    }

    @Override
    public void emit(Method method, BaseModel object) {
        // When the singleton has no socket, nothing is sent and no error is raised.
        if (SocketSingleton.get().getSocket() != null) {
            // Sends the string returned by ByteUtils.convertToBase64WithGzip for the model under
            // method.getMethodName().
            SocketSingleton.get().getSocket().emit(method.getMethodName(), ByteUtils.convertToBase64WithGzip(object));
        }
    }
}
