/*
 * Lists rooms over HTTP through RoomsService, fetching them again on every resume. Creating a room
 * first posts a CreateRoomRequest and, once the server confirms it, joins seat 0 of that room
 * through the same onJoin path used by list taps. A join emits CONNECT_TO_ROOM on the socket and
 * records the user in joiningUser. The answer arrives on the Otto bus as a JoinRoomResponse or an
 * ErrorResponse: success starts OnlineBatakActivity with the room and user, and failure shows a
 * toast and reloads the list. The level, rank, score and finishPercent fields come from
 * BaseGameActivity and are filled from the launching intent.
 */
package com.obrilio.batak;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.obrilio.batak.adapter.RoomsAdapter;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.base.Method;
import com.obrilio.batak.components.CreateNewRoomDialog;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.constants.RoomConstants;
import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.RoomState;
import com.obrilio.batak.model.Scores;
import com.obrilio.batak.model.User;
import com.obrilio.batak.responses.BaseResponse;
import com.obrilio.batak.responses.ErrorResponse;
import com.obrilio.batak.responses.JoinRoomResponse;
import com.obrilio.batak.responses.StatusCodes;
import com.obrilio.batak.retrofit.requests.CreateRoomRequest;
import com.obrilio.batak.retrofit.requests.GetAllRoomsRequest;
import com.obrilio.batak.retrofit.responses.GetAllRoomsResponse;
import com.obrilio.batak.retrofit.services.RoomsService;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Online rooms: lists the server's rooms, creates a room and joins a seat. It owns the socket
 * (BaseGameActivity registers every socket listener), so it stays alive under the game screen.
 */
public class RoomsActivity extends BaseGameActivity implements RoomsAdapter.OnJoinRoomRequestListener {
    private RoomsAdapter roomsAdapter;
    private RoomsService roomsService;
    private TextView infoTV;
    /**
     * Kept in a field so the server callback can dismiss it after a successful create. A new
     * dialog is built on every tap.
     */
    private Dialog createRoomDialog;
    /**
     * The user sent with the last join request; the game screen gets it when the join succeeds.
     */
    private User joiningUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_wht_32cv_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started without extras when the game screen restarts it; the defaults then apply.
        ownPlayerLevel = getIntent().getIntExtra("level", 0);
        // rank and score stay long here. The create dialog receives score narrowed to int, and
        // that value wraps for scores above Integer.MAX_VALUE.
        rank = getIntent().getLongExtra("rank", 0);
        score = getIntent().getLongExtra("score", 0);

        infoTV = findViewById(R.id.roomsInfoTV);
        roomsAdapter = new RoomsAdapter(this, this);
        ((ListView) findViewById(R.id.roomsLV)).setAdapter(roomsAdapter);

        Button createRoomBtn = findViewById(R.id.createRoomBtn);
        // When the stored preference equals HIDE_CREATE_ROOM_BUTTON, the button is only hidden.
        // Its click listener is still attached below.
        if (ProfileInfoSharedPreferences.getShowCreateRoomButton(this) == Constants.HIDE_CREATE_ROOM_BUTTON)
            createRoomBtn.setVisibility(View.GONE);
        createRoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateRoomDialog();
            }
        });
        findViewById(R.id.refreshRoomsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRooms();
            }
        });

        // Built in onCreate, which always runs before the first onResume, so loadRooms never sees
        // a null roomsService.
        roomsService = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RoomsService.class);
    }

    /**
     * The list is fetched again whenever the screen comes back, for example after a game.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRooms();
    }

    private void loadRooms() {
        GetAllRoomsRequest request = new GetAllRoomsRequest();
        // The request carries the room version, the install id and the player's own level. The
        // level is 0 when the activity was started without extras.
        request.roomVersion = RoomConstants.ROOM_VERSION;
        request.userId = BatakApplication.getInstance().uid;
        request.minLevel = ownPlayerLevel;
        roomsService.getAllRooms(request).enqueue(new Callback<GetAllRoomsResponse>() {
            @Override
            public void onResponse(Call<GetAllRoomsResponse> call, Response<GetAllRoomsResponse> response) {
                GetAllRoomsResponse body = response.body();
                // Retrofit gives a null body for non-2xx responses. Those responses, and bodies
                // without a rooms list, show the same message as a network failure, and the old
                // list stays in the adapter.
                if (body == null || body.rooms == null) {
                    infoTV.setText(getString(R.string.roomsNotLoaded));
                    return;
                }
                // The summary line is built from server counts with fixed Turkish text rather than
                // a string resource.
                infoTV.setText(body.roomCount + " oda, " + body.onlineUserCount + " çevrimiçi oyuncu");
                roomsAdapter.setData(body.rooms, BatakApplication.getInstance().uid);
            }

            @Override
            public void onFailure(Call<GetAllRoomsResponse> call, Throwable t) {
                infoTV.setText(getString(R.string.roomsNotLoaded));
            }
        });
    }

    private void showCreateRoomDialog() {
        // The listener runs when the dialog's confirm is tapped. Every setting arrives as a string
        // except kozKesilmeli.
        createRoomDialog = CreateNewRoomDialog.build(this, ownPlayerLevel, (int) score, new CreateNewRoomDialog.OnNewRoomCreateListener() {
            @Override
            public void clicked(final String gameType, String handCount, boolean kozKesilmeli, final String minLevel, String handTime, String minPercent) {
                final CreateRoomRequest request = new CreateRoomRequest();
                // The token is made on the device and captured through the final request, so the
                // later join targets exactly the room that was just created.
                request.roomToken = UUID.randomUUID().toString();
                // The owner is seat 0, matching the turn index passed to onJoin after a successful
                // create.
                request.ownerUser = createUser(0);
                // Gömmeli is played by three.
                request.maxUserCount = "2".equals(gameType) ? 3 : RoomConstants.PLAYER_COUNT;
                // Every property value is a string. The boolean is sent as "true" or "false".
                request.properties = new HashMap<>();
                request.properties.put(RoomConstants.ROOM_VERSION_KEY, RoomConstants.ROOM_VERSION);
                request.properties.put(RoomConstants.GAME_MODE, gameType);
                request.properties.put(RoomConstants.HAND_COUNT, handCount);
                request.properties.put(RoomConstants.KOZ_KESILMELI, String.valueOf(kozKesilmeli));
                request.properties.put(RoomConstants.MIN_LEVEL, minLevel);
                request.properties.put(RoomConstants.HAND_TIME, handTime);
                request.properties.put(RoomConstants.MIN_FINISH_PERCENT, minPercent);
                roomsService.createRoom(request).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        BaseResponse body = response.body();
                        // On any non-SUCCESS status or empty body, the dialog stays open so the
                        // player can retry with the same settings.
                        if (body == null || body.statusCode != StatusCodes.SUCCESS) {
                            showToast(RoomsActivity.this, getString(R.string.roomNotCreated), ALERT);
                            return;
                        }
                        // Integer.parseInt on gameType and minLevel throws NumberFormatException
                        // if the dialog ever passes non-numeric text. onJoin then still applies
                        // its local level check to the new room.
                        createRoomDialog.dismiss();
                        // The creator sits at the first seat of the new room.
                        onJoin(Integer.parseInt(gameType), request.roomToken, 0, Integer.parseInt(minLevel));
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // A network failure gives the same toast as a server refusal, and the
                        // dialog stays open.
                        showToast(RoomsActivity.this, getString(R.string.roomNotCreated), ALERT);
                    }
                });
            }
        });
        createRoomDialog.show();
    }

    /**
     * The player as the server and the other players see him, sitting at the given seat.
     */
    private User createUser(int turn) {
        // Guests send their local name and a null avatar URL. Logged-in players send the profile
        // name and image URL.
        boolean isLogin = ProfileInfoSharedPreferences.isLogin(this);
        Scores scores = BatakApplication.getInstance().getScores();
        User user = new User();
        user.userId = BatakApplication.getInstance().uid;
        user.name = isLogin ? ProfileInfoSharedPreferences.getProfileName(this) : ProfileInfoSharedPreferences.getProfileLocalName(this);
        user.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(this);
        user.avatarUrl = isLogin ? ProfileInfoSharedPreferences.getProfileImageUrl(this) : null;
        user.isGuest = !isLogin;
        // win and lose come from the locally saved Scores, while rank and score come from the
        // intent. oldScore starts equal to score.
        user.win = scores.win;
        user.lose = scores.lose;
        user.rank = rank;
        user.score = score;
        user.oldScore = score;
        user.level = ownPlayerLevel;
        user.turn = turn;
        return user;
    }

    @Override
    public void onJoin(int gameMode, String roomToken, int turnIndex, int roomMinLevel) {
        // Checked on the device before anything is sent. For example, a room minimum of 5 with own
        // level 3 gives a toast and no socket traffic. The server can still refuse with
        // ERROR_USER_NOT_MIN_LEVEL, which showJoinError maps to the same message.
        if (roomMinLevel > ownPlayerLevel) {
            showToast(this, getString(R.string.levelNotEnough), ALERT);
            return;
        }
        // Set before emitting so that the bus answer can be matched to this join. A second join
        // before an answer replaces the stored user.
        joiningUser = createUser(turnIndex);
        RoomState roomState = new RoomState();
        roomState.setRoomToken(roomToken);
        roomState.setUser(joiningUser);
        roomState.setGameMode(gameMode);
        // The result is asynchronous. It comes back through one of the two bus handlers below, not
        // as a return value.
        emit(Method.CONNECT_TO_ROOM, roomState);
    }

    /**
     * The server's answer to a join. Only a pending join is answered, since the game screen shares
     * the bus.
     */
    @Subscribe
    public void onResponse(JoinRoomResponse response) {
        if (joiningUser == null)
            return;
        // Cleared before either branch, so each join handles exactly one answer, whether success
        // or error, and a late duplicate is ignored.
        User user = joiningUser;
        joiningUser = null;
        if (response.statusCode != StatusCodes.SUCCESS || response.getRoom() == null) {
            showJoinError(response.statusCode);
            return;
        }
        // The game screen receives the seat that was requested ("turn") and the same user object
        // that was sent to the server. finishPercent is inherited and is not set in this class.
        Intent intent = new Intent(this, OnlineBatakActivity.class);
        intent.putExtra("room", response.getRoom());
        intent.putExtra("name", user.name);
        intent.putExtra("level", ownPlayerLevel);
        intent.putExtra("rank", rank);
        intent.putExtra("score", score);
        intent.putExtra("me", user);
        intent.putExtra("finishPercent", finishPercent);
        intent.putExtra("turn", user.turn);
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    @Subscribe
    public void onResponse(ErrorResponse response) {
        // Errors that arrive with no pending join are left to other subscribers on the shared bus,
        // such as the game screen.
        if (joiningUser == null)
            return;
        joiningUser = null;
        showJoinError(response.statusCode);
    }

    private void showJoinError(int statusCode) {
        String message = getString(R.string.joinError);
        // Room-full and seat-full share one message. Any status not listed falls back to the
        // generic joinError text.
        if (statusCode == StatusCodes.ERROR_ROOM_FULL || statusCode == StatusCodes.ERROR_SEAT_FULL)
            message = getString(R.string.seatFull);
        else if (statusCode == StatusCodes.ERROR_ROOM_NOT_FOUND)
            message = getString(R.string.roomNotFound);
        else if (statusCode == StatusCodes.ERROR_USER_NOT_MIN_LEVEL)
            message = getString(R.string.levelNotEnough);
        showToast(this, message, ALERT);
        // The list is fetched again after every join error, so a full seat or a removed room
        // disappears from the screen.
        loadRooms();
    }

    /**
     * Connection callbacks required by the base class. This screen takes no action on them.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
