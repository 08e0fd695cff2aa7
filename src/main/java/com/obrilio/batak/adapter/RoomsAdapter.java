/*
 * Feeds a list of game rooms to an Android list view and mixes in up to two native ad rows, one
 * for the Facebook Audience Network SDK and one for AdMob. The ad rows are placeholder Room
 * entries inserted into the same list. setData stores the caller's list and inserts the ad
 * placeholders into it. getView then binds each position either as a four-seat room card or as one
 * of the two ad cards. Ad objects must be handed in through the setters before setData or the add
 * methods can insert a row. Seat taps are reported through OnJoinRoomRequestListener with the room
 * token, the seat index and the values parsed from the room's properties.
 */
package com.obrilio.batak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.components.CreateNewRoomDialog;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.constants.RoomConstants;
import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.obrilio.batak.utils.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row inflates one layout that holds the room card and both ad cards; getView picks which of
 * the three is visible.
 */
public class RoomsAdapter extends BaseAdapter {

	/**
	 * Holds the real rooms plus any ad placeholder rows, so getCount and positions include the
	 * ads. After setData this is the caller's own list object, and ad insertion changes that list
	 * too.
	 */
	private ArrayList<Room> rooms = new ArrayList<>();
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Position of the AdMob placeholder row in rooms, or -1 when none was placed; getView matches
	 * rows against this position, not against the token.
	 */
	private int admobAdIndex = -1;
	/**
	 * Position of the Facebook placeholder row, with the same -1 convention as admobAdIndex.
	 */
	private int facebookAdIndex = -1;
	private String userId;
	/**
	 * Last AdMob ad handed in; while it is null, addAdmobNativeAd inserts nothing and an AdMob row
	 * shows no card.
	 */
	private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
	/**
	 * Last Facebook ad handed in; the same null rule applies to addFacebookNativeAd and the
	 * Facebook row.
	 */
	private NativeAd facebookNativeAd;



	public RoomsAdapter(Context context, OnJoinRoomRequestListener onJoinRoomRequestListener) {
		this.context = context;
		// The inflater is fetched once here and reused for every new row in getView.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.onJoinRoomRequestListener = onJoinRoomRequestListener;
	}
	/**
	 * Replaces the list and inserts the ad rows in a fixed order: AdMob first, then Facebook.
	 * Facebook goes second because its insertion is the one that shifts admobAdIndex.
	 */
	public void setData(ArrayList<Room> roomsList, String userId) {
		this.rooms = roomsList;
		this.userId = userId;
		addAdmobNativeAd();
		addFacebookNativeAd();
		// Called after both insertions so the list view sees the final count with the ad rows
		// included.
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the adapter uses, ad placeholders included, not a copy.
	 */
	public ArrayList<Room> getData() {
		return rooms;
	}
	/**
	 * Replaces, at the same index, every entry whose token equals updatedRoomToken, so the
	 * positions of the ad rows stay valid. Entries that are null or have a null token are skipped.
	 */
	public void updateRoom(String updatedRoomToken, Room updatedRoom){
		for (int i = 0; i < rooms.size(); i++) {
			Room room = rooms.get(i);
			if (room != null && room.getRoomToken() != null)
				if (updatedRoomToken.equals(room.getRoomToken())) {
					// Removing and re-adding at i keeps the list size unchanged, so the loop's
					// index stays in step.
					rooms.remove(i);
					rooms.add(i, updatedRoom);
				}
		}
		// Refreshes the view even when no entry matched.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Counts rooms and ad placeholders together.
		return rooms.size();
	}

	@Override
	public Room getItem(int position) {
		return rooms.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable when ad rows are inserted.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Views are recycled, so each bind first resets the seat widgets to the empty state and then
	 * turns on only what the current position needs. Ad rows are detected by position; room rows
	 * must have a token other than the two placeholder tokens.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		View newView = view;
		// A null view means a fresh inflate, so every child is looked up once and cached in a
		// ViewHolder stored as the view's tag.
		if (view == null) {
			// Inflated with a null parent, so the root's layout params from XML are not applied.
			newView = mInflater.inflate(R.layout.room_row, null);
			holder = new ViewHolder();

			holder.roomCV = newView.findViewById(R.id.roomCV);
			// The extra margins are set only when the view is first inflated for position 0; a
			// recycled view keeps whatever params it already had.
			if (position == 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Converts 6 dp to pixels and truncates: with density 2.625 this gives 15.75,
				// which becomes 15 px.
				params.leftMargin = (int) (BatakApplication.metrics.density * 6);
				params.rightMargin = (int) (BatakApplication.metrics.density * 6);
				params.topMargin = (int) (BatakApplication.metrics.density * 6);
				params.bottomMargin = (int) (BatakApplication.metrics.density * 6);
				holder.roomCV.setLayoutParams(params);
			}
			holder.roomRowLL = newView.findViewById(R.id.roomRowLL);
			holder.starImg = newView.findViewById(R.id.starImg);

			holder.thirdPlayerLL = newView.findViewById(R.id.thirdPlayerLL);
			holder.firstPlayerImg = newView.findViewById(R.id.firstPlayerImg);
			holder.secondPlayerImg = newView.findViewById(R.id.secondPlayerImg);
			holder.thirdPlayerImg = newView.findViewById(R.id.thirdPlayerImg);
			holder.fourthPlayerImg = newView.findViewById(R.id.fourthPlayerImg);

			holder.handCountTV = newView.findViewById(R.id.handCountTV);
			holder.kozKesilmeliTV = newView.findViewById(R.id.kozKesilmeliTV);
			holder.minLevelTV = newView.findViewById(R.id.minLevelTV);
			holder.minFinishPercentTV = newView.findViewById(R.id.minFinishPercentTV);
			holder.handTimeTV = newView.findViewById(R.id.handTimeTV);
			holder.gameModeTV = newView.findViewById(R.id.gameModeTV);

			holder.firstPlayerNameTV = newView.findViewById(R.id.firstPlayerNameTV);
			holder.firstPlayerLevelTV = newView.findViewById(R.id.firstPlayerLevelTV);
			holder.secondPlayerNameTV = newView.findViewById(R.id.secondPlayerNameTV);
			holder.secondPlayerLevelTV = newView.findViewById(R.id.secondPlayerLevelTV);
			holder.thirdPlayerNameTV = newView.findViewById(R.id.thirdPlayerNameTV);
			holder.thirdPlayerLevelTV = newView.findViewById(R.id.thirdPlayerLevelTV);
			holder.fourthPlayerNameTV = newView.findViewById(R.id.fourthPlayerNameTV);
			holder.fourthPlayerLevelTV = newView.findViewById(R.id.fourthPlayerLevelTV);

			holder.minLevelLL = newView.findViewById(R.id.minLevelLL);
			holder.minFinishPercentLL = newView.findViewById(R.id.minFinishPercentLL);
			holder.firstPlayerSitbtn = newView.findViewById(R.id.firstPlayerSitbtn);
			holder.secondPlayerSitbtn = newView.findViewById(R.id.secondPlayerSitbtn);
			holder.thirdPlayerSitbtn = newView.findViewById(R.id.thirdPlayerSitbtn);
			holder.fourthPlayerSitbtn = newView.findViewById(R.id.fourthPlayerSitbtn);

			holder.nativeAdContainerNL = newView.findViewById(R.id.nativeAdContainerNL);
			holder.facebookNativeAdContainerCV = newView.findViewById(R.id.nativeAdContainerCV);
			holder.facebookNativeAdView = newView.findViewById(R.id.facebookNativeAdView);
			holder.nativeAdIcon = newView.findViewById(R.id.native_ad_icon);
			holder.nativeAdTitle = newView.findViewById(R.id.native_ad_title);
			holder.nativeAdSocialContext = newView.findViewById(R.id.native_ad_social_context);
			holder.nativeAdBody = newView.findViewById(R.id.native_ad_body);
			holder.nativeAdCallToAction = newView.findViewById(R.id.native_ad_call_to_action);
			holder.adChoicesContainer = newView.findViewById(R.id.ad_choices_container);
			holder.nativeAdContainerLL = newView.findViewById(R.id.nativeAdContainerLL);

			holder.admobNativeAdContainerCV = newView.findViewById(R.id.admobNativeAdContainerCV);
			holder.admobNativeAdContainerLL = newView.findViewById(R.id.admobNativeAdContainerLL);
			holder.admobNativeAdView = newView.findViewById(R.id.admobNativeAdView);
			holder.admobNativeMediaView = newView.findViewById(R.id.admobMediaView);
			holder.admobNativeAdIcon = newView.findViewById(R.id.admob_native_ad_icon);
			holder.admobImageView = newView.findViewById(R.id.admobImageView);
			holder.admobNativeAdTitle = newView.findViewById(R.id.admob_native_ad_title);
			holder.admobNativeAdSocialContext = newView.findViewById(R.id.admob_native_ad_social_context);
			holder.admobNativeAdBody = newView.findViewById(R.id.admob_native_ad_body);
			holder.admobNativeAdCallToAction = newView.findViewById(R.id.admob_native_ad_call_to_action);
			holder.admobAdChoicesContainer = newView.findViewById(R.id.admob_ad_choices_container);

			newView.setTag(holder);
		} else {
			// A recycled row reuses its cached holder, so no lookups happen here.
			holder = (ViewHolder) view.getTag();
		}
		// All four sit buttons start visible, and the player widgets start hidden; the player loop
		// below flips only the occupied seats.
		holder.firstPlayerSitbtn.setVisibility(View.VISIBLE);
		holder.secondPlayerSitbtn.setVisibility(View.VISIBLE);
		holder.thirdPlayerSitbtn.setVisibility(View.VISIBLE);
		holder.fourthPlayerSitbtn.setVisibility(View.VISIBLE);

		holder.firstPlayerImg.setVisibility(View.GONE);
		holder.secondPlayerImg.setVisibility(View.GONE);
		holder.thirdPlayerImg.setVisibility(View.GONE);
		holder.fourthPlayerImg.setVisibility(View.GONE);

		holder.firstPlayerNameTV.setVisibility(View.GONE);
		holder.secondPlayerNameTV.setVisibility(View.GONE);
		holder.thirdPlayerNameTV.setVisibility(View.GONE);
		holder.fourthPlayerNameTV.setVisibility(View.GONE);

		holder.firstPlayerLevelTV.setVisibility(View.GONE);
		holder.secondPlayerLevelTV.setVisibility(View.GONE);
		holder.thirdPlayerLevelTV.setVisibility(View.GONE);
		holder.fourthPlayerLevelTV.setVisibility(View.GONE);

		// Also read for ad rows, where it is only the placeholder Room.
		final Room room = rooms.get(position);
		// gameMode stays 0 when the property is missing or not a number, and minLevel stays 0
		// under the same conditions; both are later captured by the seat listeners.
		int gameMode = 0;
		int minLevel = 0;
		// If both indices ever match the same position, the Facebook branch wins because it is
		// tested first.
		if (position == admobAdIndex || position == facebookAdIndex) {
			if (position == facebookAdIndex) {
				holder.roomCV.setVisibility(View.GONE);
				holder.admobNativeAdContainerCV.setVisibility(View.GONE);
				// With no Facebook ad loaded, the row stays in the list but shows none of its
				// three cards.
				if (facebookNativeAd != null) {
					holder.facebookNativeAdContainerCV.setVisibility(View.VISIBLE);
					if (facebookNativeAd.getAdvertiserName() != null)
						holder.nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());

					if (facebookNativeAd.getAdSocialContext() != null)
						holder.nativeAdSocialContext.setText(facebookNativeAd.getAdSocialContext());

					if (facebookNativeAd.getAdBodyText() != null)
						holder.nativeAdBody.setText(facebookNativeAd.getAdBodyText());

					// Only the text is set here; the button's final visibility comes from
					// hasCallToAction on the next line.
					if (facebookNativeAd.getAdCallToAction() != null) {
						holder.nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
					}
					else {
						holder.nativeAdCallToAction.setVisibility(View.INVISIBLE);
					}

					holder.nativeAdCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

					// A new options view is built on every bind, tied to the NativeAdLayout of the
					// row being bound.
					AdOptionsView adOptionsView = new AdOptionsView(context, facebookNativeAd, holder.nativeAdContainerNL);

					// Options view and click registration happen on every bind, so the current ad
					// works through the row that shows it; an earlier options view is dropped.
					holder.adChoicesContainer.removeAllViews();
					holder.adChoicesContainer.addView(adOptionsView);

					// These are the views that respond to taps; the row's container, media view
					// and icon are also passed to the SDK.
					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(holder.nativeAdBody);
					clickableViews.add(holder.nativeAdSocialContext);
					clickableViews.add(holder.nativeAdTitle);
					clickableViews.add(holder.nativeAdCallToAction);
					clickableViews.add(holder.nativeAdIcon);
					clickableViews.add(holder.facebookNativeAdView);
					facebookNativeAd.registerViewForInteraction(holder.nativeAdContainerLL, holder.facebookNativeAdView, holder.nativeAdIcon, clickableViews);
				}
				else {
					holder.facebookNativeAdContainerCV.setVisibility(View.GONE);
				}
			}
			else {
				// AdMob branch: it runs when the position matches admobAdIndex and not
				// facebookAdIndex.
				holder.roomCV.setVisibility(View.GONE);
				holder.facebookNativeAdContainerCV.setVisibility(View.GONE);
				if (admobNativeAd != null) {
					holder.admobNativeAdContainerCV.setVisibility(View.VISIBLE);
					holder.admobNativeAdView.setVisibility(View.VISIBLE);
					if (admobNativeAd.getHeadline() != null)
						holder.admobNativeAdTitle.setText(admobNativeAd.getHeadline());
					// Each asset view is registered with the NativeAdView even when its text is
					// null, so the SDK still tracks it.
					holder.admobNativeAdView.setHeadlineView(holder.admobNativeAdTitle);

					if (admobNativeAd.getStore() != null)
						holder.admobNativeAdSocialContext.setText(admobNativeAd.getStore());
					holder.admobNativeAdView.setStoreView(holder.admobNativeAdSocialContext);

					if (admobNativeAd.getBody() != null)
						holder.admobNativeAdBody.setText(admobNativeAd.getBody());
					holder.admobNativeAdView.setBodyView(holder.admobNativeAdBody);

					// The call-to-action view is only registered when there is text, and it is
					// made visible again because a recycled row may have hidden it.
					if (admobNativeAd.getCallToAction() != null) {
						holder.admobNativeAdCallToAction.setVisibility(View.VISIBLE);
						holder.admobNativeAdCallToAction.setText(admobNativeAd.getCallToAction());
						holder.admobNativeAdView.setCallToActionView(holder.admobNativeAdCallToAction);
					} else {
						holder.admobNativeAdCallToAction.setVisibility(View.INVISIBLE);
					}

					// Without an icon the previous drawable stays in place and no icon view is
					// registered.
					com.google.android.gms.ads.nativead.NativeAd.Image icon = admobNativeAd.getIcon();
					if (icon != null) {
						holder.admobNativeAdIcon.setImageDrawable(icon.getDrawable());
						holder.admobNativeAdView.setIconView(holder.admobNativeAdIcon);
					}

					// A fresh AdChoicesView replaces any earlier one in the container and is
					// registered with the ad view.
					AdChoicesView adChoicesView = new AdChoicesView(context);
					holder.admobAdChoicesContainer.removeAllViews();
					holder.admobAdChoicesContainer.addView(adChoicesView);
					holder.admobNativeAdView.setAdChoicesView(adChoicesView);
					holder.admobNativeAdView.setMediaView(holder.admobNativeMediaView);
					if (admobNativeAd.getMediaContent() != null )
						holder.admobNativeMediaView.setMediaContent(admobNativeAd.getMediaContent());

					// setNativeAd comes after all asset views are registered so the SDK binds the
					// ad to the views that are already set.
					holder.admobNativeAdView.setNativeAd(admobNativeAd);


				} else {
					// With no AdMob ad loaded, the row shows no card.
					holder.admobNativeAdContainerCV.setVisibility(View.GONE);
				}
			}
		} else {

			// Tokens "1" and "0" are the placeholder tokens; a placeholder row that does not sit
			// at a recorded ad index falls to the else branch and shows nothing.
			if (room != null && room.getRoomToken() != null && !room.getRoomToken().equals("1") && !room.getRoomToken().equals("0")) {
				holder.roomCV.setVisibility(View.VISIBLE);
				holder.facebookNativeAdContainerCV.setVisibility(View.GONE);
				holder.admobNativeAdContainerCV.setVisibility(View.GONE);

				// Missing keys and a null map fall through to empty or default text instead of
				// failing.
				final HashMap<String, String> properties = room.getProperties();
				if (properties != null) {
					String handCount = properties.get(RoomConstants.HAND_COUNT);
					String handTime = properties.get(RoomConstants.HAND_TIME);
					String gameModeStr = properties.get(RoomConstants.GAME_MODE);
					String kozKesilmeli = properties.get(RoomConstants.KOZ_KESILMELI);
					String minLevelStr = properties.get(RoomConstants.MIN_LEVEL);
					String finishPercent = properties.get(RoomConstants.MIN_FINISH_PERCENT);

					if (handCount != null)
						holder.handCountTV.setText(handCount);
					else
						holder.handCountTV.setText("");

					// A missing hand time falls back to a fixed label built around 20.
					if (handTime != null)
						holder.handTimeTV.setText(handTime + " Saniye");
					else
						holder.handTimeTV.setText("20 Saniye");

					// Only the exact string "true" gives the first label; any other value gives
					// the second, and a missing value gives the first.
					if (kozKesilmeli != null) {
						holder.kozKesilmeliTV.setText(kozKesilmeli.equals("true") ? "Evet" : "Hayır");
					}
					else
						holder.kozKesilmeliTV.setText("Evet");

					// levels is indexed by the stored number: for example, "2" shows levels[2]
					// when the array has at least three entries. Out-of-range values give empty
					// text, and a non-number leaves the recycled row's old text unchanged.
					try {
						if (minLevelStr != null) {
							int levelIndex = Integer.parseInt(minLevelStr);
							if (levelIndex >= 0 && levelIndex < CreateNewRoomDialog.levels.length)
								holder.minLevelTV.setText(CreateNewRoomDialog.levels[levelIndex]);
							else
								holder.minLevelTV.setText("");
						} else
							holder.minLevelTV.setText("");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					if (finishPercent != null)
						holder.minFinishPercentTV.setText(finishPercent);
					else
						holder.minFinishPercentTV.setText("");

					// An unparseable mode keeps gameMode at 0, so the row is drawn with mode 0's
					// color and label.
					if (gameModeStr != null) {
						try {
							gameMode = Integer.parseInt(gameModeStr);
						}
						catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Modes 0 to 3 each set a color; any other value keeps the color the
						// recycled view last had.
						switch (gameMode) {
							case 0: {
								holder.gameModeTV.setTextColor(context.getResources().getColor(R.color.turkuazColor));
								break;
							}
							case 1: {
								holder.gameModeTV.setTextColor(context.getResources().getColor(R.color.theme_third_dark));
								break;
							}
							case 2: {
								holder.gameModeTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
								break;
							}
							case 3: {
								holder.gameModeTV.setTextColor(context.getResources().getColor(R.color.theme_forth_dark));
								break;
							}

						}
						// The label is looked up by the same index, with empty text when the index
						// is out of range.
						if (gameMode >= 0 && gameMode < CreateNewRoomDialog.gameModes.length)
							holder.gameModeTV.setText(CreateNewRoomDialog.gameModes[gameMode]);
						else
							holder.gameModeTV.setText("");
						holder.gameModeTV.setVisibility(View.VISIBLE);
					} else
						holder.gameModeTV.setVisibility(View.GONE);
					// game mode 2 has no third seat; its third player is shown in the fourth slot
					if (gameMode == 2) {
						// Hiding thirdPlayerLL is not reset by the seat widgets above; it is set
						// in both branches here on every bind.
						holder.thirdPlayerLL.setVisibility(View.GONE);
					} else
						holder.thirdPlayerLL.setVisibility(View.VISIBLE);

					ArrayList<User> players = room.getUsers();
					if (players != null) {

						// Seats are filled by each player's turn value, not by list order; turn
						// values outside 0 to 3 are ignored.
						for (int i = 0; i < players.size(); i++) {
							final User player = players.get(i);

							if (player != null) {
								switch (player.turn) {
									case 0:
										holder.firstPlayerSitbtn.setVisibility(View.GONE);
										holder.firstPlayerNameTV.setVisibility(View.VISIBLE);
										holder.firstPlayerLevelTV.setVisibility(View.VISIBLE);
										holder.firstPlayerImg.setVisibility(View.VISIBLE);
										// A null name leaves whatever name the recycled view
										// showed.
										if (player.name != null)
											holder.firstPlayerNameTV.setText(player.name);
										holder.firstPlayerLevelTV.setText(BaseActivity.getLevelName(context, player.getLevel()));
										// A non-empty avatarUrl is loaded from the web; otherwise
										// the bundled avatarIds entry at avatarIndex is used. Any
										// exception here, such as an out-of-range avatarIndex, is
										// printed and the image is left as it was.
										try {
											if (player.avatarUrl != null && !player.avatarUrl.equals("")) {
												Picasso.get().load(player.avatarUrl).transform(new RoundedTransform()).into(holder.firstPlayerImg);
											} else {
												Picasso.get().load(BaseActivity.avatarIds[player.avatarIndex]).transform(new RoundedTransform()).into(holder.firstPlayerImg);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case 1:
										holder.secondPlayerSitbtn.setVisibility(View.GONE);
										holder.secondPlayerNameTV.setVisibility(View.VISIBLE);
										holder.secondPlayerLevelTV.setVisibility(View.VISIBLE);
										holder.secondPlayerImg.setVisibility(View.VISIBLE);
										if (player.name != null)
											holder.secondPlayerNameTV.setText(player.name);
										holder.secondPlayerLevelTV.setText(BaseActivity.getLevelName(context, player.getLevel()));
										try {
											if (player.avatarUrl != null && !player.avatarUrl.equals("")) {
												Picasso.get().load(player.avatarUrl).transform(new RoundedTransform()).into(holder.secondPlayerImg);
											} else {
												Picasso.get().load(BaseActivity.avatarIds[player.avatarIndex]).transform(new RoundedTransform()).into(holder.secondPlayerImg);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case 2:
										// When gameMode is 2, a turn-2 player goes into the fourth
										// slot, matching the hidden third column.
										if (gameMode != 2) {
											holder.thirdPlayerSitbtn.setVisibility(View.GONE);
											holder.thirdPlayerNameTV.setVisibility(View.VISIBLE);
											holder.thirdPlayerLevelTV.setVisibility(View.VISIBLE);
											holder.thirdPlayerImg.setVisibility(View.VISIBLE);
											if (player.name != null)
												holder.thirdPlayerNameTV.setText(player.name);
											holder.thirdPlayerLevelTV.setText(BaseActivity.getLevelName(context, player.getLevel()));
											try {
												if (player.avatarUrl != null && !player.avatarUrl.equals("")) {
													Picasso.get().load(player.avatarUrl).transform(new RoundedTransform()).into(holder.thirdPlayerImg);
												} else {
													Picasso.get().load(BaseActivity.avatarIds[player.avatarIndex]).transform(new RoundedTransform()).into(holder.thirdPlayerImg);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											holder.fourthPlayerSitbtn.setVisibility(View.GONE);
											holder.fourthPlayerNameTV.setVisibility(View.VISIBLE);
											holder.fourthPlayerLevelTV.setVisibility(View.VISIBLE);
											holder.fourthPlayerImg.setVisibility(View.VISIBLE);
											if (player.name != null)
												holder.fourthPlayerNameTV.setText(player.name);
											holder.fourthPlayerLevelTV.setText(BaseActivity.getLevelName(context, player.getLevel()));
											try {
												if (player.avatarUrl != null && !player.avatarUrl.equals("")) {
													Picasso.get().load(player.avatarUrl).transform(new RoundedTransform()).into(holder.fourthPlayerImg);
												} else {
													Picasso.get().load(BaseActivity.avatarIds[player.avatarIndex]).transform(new RoundedTransform()).into(holder.fourthPlayerImg);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										break;
									case 3:
										// The fourth seat is only reached by turn 3 in modes other
										// than 2; in mode 2, turn 2 also lands here.
										holder.fourthPlayerSitbtn.setVisibility(View.GONE);
										holder.fourthPlayerNameTV.setVisibility(View.VISIBLE);
										holder.fourthPlayerLevelTV.setVisibility(View.VISIBLE);
										holder.fourthPlayerImg.setVisibility(View.VISIBLE);
										if (player.name != null)
											holder.fourthPlayerNameTV.setText(player.name);
										holder.fourthPlayerLevelTV.setText(BaseActivity.getLevelName(context, player.getLevel()));
										try {
											if (player.avatarUrl != null && !player.avatarUrl.equals("")) {
												Picasso.get().load(player.avatarUrl).transform(new RoundedTransform()).into(holder.fourthPlayerImg);
											} else {
												Picasso.get().load(BaseActivity.avatarIds[player.avatarIndex]).transform(new RoundedTransform()).into(holder.fourthPlayerImg);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
								}
							}
						}
					}
				}
				// Parsed again, separately from the display text, to pass to the listener. A null
				// properties map or a missing or non-numeric value is caught by the general catch,
				// so minLevel stays 0.
				try {
					minLevel = Integer.parseInt(properties.get(RoomConstants.MIN_LEVEL));
				} catch (Exception e) {
					e.printStackTrace();
				}


				// The listeners are set again on every bind, so a recycled row's buttons always
				// refer to the current room.
				if (room.getRoomToken() != null) {
					// Copies into final locals because the anonymous listeners can only capture
					// values that are not reassigned, and gameMode and minLevel are.
					final int rowGameMode = gameMode;
					final int rowMinLevel = minLevel;
					// The room token is read when the button is tapped, not when the row is bound.
					holder.firstPlayerSitbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onJoinRoomRequestListener != null)
								onJoinRoomRequestListener.onJoin(rowGameMode, room.getRoomToken(), 0, rowMinLevel);
						}
					});
					holder.secondPlayerSitbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onJoinRoomRequestListener != null)
								onJoinRoomRequestListener.onJoin(rowGameMode, room.getRoomToken(), 1, rowMinLevel);
						}
					});
					holder.thirdPlayerSitbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onJoinRoomRequestListener != null)
								onJoinRoomRequestListener.onJoin(rowGameMode, room.getRoomToken(), 2, rowMinLevel);
						}
					});
					// In mode 2 the fourth button stands for seat 2, so it reports turn index 2
					// instead of 3.
					holder.fourthPlayerSitbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onJoinRoomRequestListener != null)
								if (rowGameMode != 2)
									onJoinRoomRequestListener.onJoin(rowGameMode, room.getRoomToken(), 3, rowMinLevel);
								else
									onJoinRoomRequestListener.onJoin(rowGameMode, room.getRoomToken(), 2, rowMinLevel);
						}
					});
				}
			}
			else {
				// Null rooms, rooms without a token, and stray placeholder rows all hide every
				// card.
				holder.roomCV.setVisibility(View.GONE);
				holder.facebookNativeAdContainerCV.setVisibility(View.GONE);
				holder.admobNativeAdContainerCV.setVisibility(View.GONE);
			}
		}

		return newView;
	}

	/**
	 * May be null, and every tap checks it before calling onJoin.
	 */
	private OnJoinRoomRequestListener onJoinRoomRequestListener;



	/**
	 * turnIndex is the seat that was tapped, from 0 to 3, and roomMinLevel is the minimum level
	 * parsed from the room's properties.
	 */
	public interface OnJoinRoomRequestListener {
		void onJoin(int gameMode, String roomToken, int turnIndex, int roomMinLevel);
	}

	// ad rows are placeholder rooms with token "1" (Facebook) or "0" (AdMob)
	public synchronized void addFacebookNativeAd() {
		// Without an ad the list is left unchanged and facebookAdIndex keeps its previous value.
		if (facebookNativeAd == null)
			return;
		// The row goes at a fixed slot, or at the end when the list is too short. For example,
		// with the AdMob-first setting, 7 entries gives index 4 and 3 entries gives index 3, which
		// appends; otherwise 7 entries gives index 1 and 1 entry gives index 1, which appends.
		int adIndex;
		// The size is taken before the old Facebook row is removed, so a list that already holds
		// one counts it.
		int size = rooms.size();
		if (ProfileInfoSharedPreferences.getShowAdmobNativeFirst(context) == Constants.SHOW_ADMOB_NATIVE_FIRST) {
			if (size < 5) {
				adIndex = rooms.size();
			} else {
				adIndex = 4;
			}
		} else {
			if (size < 2) {
				adIndex = rooms.size();
			} else {
				adIndex = 1;
			}
		}
		if (size >= adIndex) {
			// An empty list gets no ad row and the index is reset to -1.
			if (rooms.size() > 0) {
				facebookAdIndex = adIndex;
				// Removing the previous Facebook row first keeps a repeated setData on the same
				// list from collecting several of them.
				clearArrayFromAdsRow("1");
				Room room = new Room();
				room.setRoomToken("1");
				// Inserts at adIndex when that slot exists; otherwise appends.
				if (rooms.size() > adIndex) {
					rooms.add(adIndex, room);
				} else {
					rooms.add(room);
				}
				// The AdMob row, inserted first, moves down when this row goes in before it.
				if (admobAdIndex >= adIndex)
					admobAdIndex++;
			} else
				facebookAdIndex = -1;
		}
	}
	/**
	 * Only stores the ad. A row already at facebookAdIndex shows it on its next bind, but a new
	 * placeholder row is only inserted by setData or addFacebookNativeAd.
	 */
	public void setFacebookNativeAd(NativeAd newNativeAd) {
		facebookNativeAd = newNativeAd;
	}
	/**
	 * Only stores the ad, with the same timing as setFacebookNativeAd.
	 */
	public void setAdmobNativeAd(com.google.android.gms.ads.nativead.NativeAd newAdmobNativeAd) {
		admobNativeAd = newAdmobNativeAd;
	}
	/**
	 * Mirrors addFacebookNativeAd with the slots swapped: index 1 when getShowAdmobNativeFirst
	 * returns 0, index 4 otherwise. Both methods lock on the adapter.
	 */
	public synchronized void addAdmobNativeAd() {
		// Without an ad nothing is inserted and admobAdIndex keeps its previous value.
		if (admobNativeAd == null)
			return;
		int adIndex;
		int size = rooms.size();
		// With the AdMob-first setting and 7 entries the row goes at index 1; with the other
		// setting and 7 entries it goes at index 4, and then a later Facebook insertion at 1 moves
		// it to 5.
		if (ProfileInfoSharedPreferences.getShowAdmobNativeFirst(context) == Constants.SHOW_ADMOB_NATIVE_FIRST) {
			if (size < 2) {
				adIndex = rooms.size();
			} else {
				adIndex = 1;
			}
		} else {
			if (size < 5) {
				adIndex = rooms.size();
			} else {
				adIndex = 4;
			}
		}
		if (size >= adIndex) {
			if (rooms.size() > 0) {
				admobAdIndex = adIndex;
				// Removes the previous AdMob placeholder before inserting, just as the Facebook
				// method does for token "1".
				clearArrayFromAdsRow("0");
				Room room = new Room();
				room.setRoomToken("0");
				if (rooms.size() > adIndex) {
					rooms.add(adIndex, room);
				} else {
					rooms.add(room);
				}
			} else
				admobAdIndex = -1;
		}
	}
	/**
	 * Scans for entries with the given placeholder token and removes them, so each ad network
	 * keeps at most the single row inserted next.
	 */
	private void clearArrayFromAdsRow(String token) {
		if (rooms == null) {
			return;
		}
		for (int i = 0; i < rooms.size(); i++) {
			// Each entry is assumed to be non-null with a non-null token here.
			if (rooms.get(i).getRoomToken().equals(token))
				rooms.remove(i);
		}
	}

	/**
	 * Caches every child lookup for one inflated row; the room, Facebook and AdMob widgets all
	 * live in the same holder because one layout holds all three cards.
	 */
	private class ViewHolder {
		CardView roomCV;
		LinearLayout minLevelLL;
		LinearLayout minFinishPercentLL;
		LinearLayout thirdPlayerLL;
		LinearLayout roomRowLL;
		TextView handCountTV;
		TextView kozKesilmeliTV;
		TextView minFinishPercentTV;
		TextView minLevelTV;
		TextView handTimeTV;
		TextView gameModeTV;
		ImageView starImg;

		LinearLayout adChoicesContainer;
		LinearLayout nativeAdContainerLL;
		NativeAdLayout nativeAdContainerNL;
		TextView nativeAdTitle;
		TextView nativeAdBody;
		TextView nativeAdSocialContext;
		Button nativeAdCallToAction;
		CardView facebookNativeAdContainerCV;
		MediaView facebookNativeAdView;
		ImageView nativeAdIcon;

		LinearLayout admobAdChoicesContainer;
		LinearLayout admobNativeAdContainerLL;
		com.google.android.gms.ads.nativead.MediaView admobNativeMediaView;
		TextView admobNativeAdTitle;
		TextView admobNativeAdBody;
		TextView admobNativeAdSocialContext;
		Button admobNativeAdCallToAction;
		CardView admobNativeAdContainerCV;
		NativeAdView admobNativeAdView;
		ImageView admobImageView;
		ImageView admobNativeAdIcon;

		ImageView firstPlayerImg;
		TextView firstPlayerNameTV;
		TextView firstPlayerLevelTV;
		ImageView secondPlayerImg;
		TextView secondPlayerNameTV;
		TextView secondPlayerLevelTV;
		ImageView thirdPlayerImg;
		TextView thirdPlayerNameTV;
		TextView thirdPlayerLevelTV;
		ImageView fourthPlayerImg;
		TextView fourthPlayerNameTV;
		TextView fourthPlayerLevelTV;

		Button firstPlayerSitbtn;
		Button secondPlayerSitbtn;
		Button thirdPlayerSitbtn;
		Button fourthPlayerSitbtn;
	}
}
