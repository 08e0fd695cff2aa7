/*
 * Fills leaderboard rows from a list of User objects: getView inflates or reuses a row, keeps its
 * views in a ViewHolder, and fills the avatar, name, rank and score for the user at that position.
 * The rank comes from the position and the userRank given to the constructor. Tapping a row stores
 * that rank on the User and hands the User to the OnUserInfoListener. The row whose userId equals
 * ownUserId shows the localized you label in red, and every other row is gray.
 */
package com.obrilio.batak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Burada liderlik tablosuna ait kayıtları gösteriyoruz.
 */
public class LeaderboardsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    //Bizim kullanıcının id'si
    private String ownUserId;
    //Liderlik tablosunda kendi sıramızı söylüyoruz.
    private long userRank;

    /**
     * The constructor and setData store the caller's list itself, not a copy, so changes the
     * caller makes to that list show up on the next redraw.
     */
    private ArrayList<User> users = new ArrayList<>();

    private OnUserInfoListener onUserInfoListener;

    public LeaderboardsAdapter(String ownUserId, Context context, long userRank, ArrayList<User> users, OnUserInfoListener onUserInfoListener) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;
        this.ownUserId = ownUserId;
        this.userRank = userRank;
        this.onUserInfoListener = onUserInfoListener;
    }

    /**
     * Yeni data gelirse data'yı güncelle
     */
    public void setData(ArrayList<User> updateData) {
        // notifyDataSetChanged makes the list view call getCount and getView again against the new
        // list.
        this.users = updateData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a user across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.leaderboards_row, null);
            holder = new ViewHolder();
            holder.playerImg = convertView.findViewById(R.id.profileImg);
            holder.nameTV = convertView.findViewById(R.id.profileNameTV);
            holder.rankTV = convertView.findViewById(R.id.rankingTV);
            holder.scoreTV = convertView.findViewById(R.id.scoreTV);
            // The holder is stored on the row, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Listede bulunan kullanıcı bilgilerini seç
        final User user = users.get(position);

        // Positions 0 to 9 are ranked 1 to 10. Later rows are the user and the players after him,
        // counted from userRank: position 10 gets userRank and position 12 gets userRank + 2.
        if (user != null) {
            // İlk 10'dan sonra bizim sıramız var o yüzden direk getirmek yerine
            // Bunu getirmemiz gerekiyor.
            final long rank = position < 10 ? (position + 1) : (userRank + position - 10);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rank is written onto the User only when the row is tapped, just before
                    // the listener receives it.
                    user.rank = rank;
                    onUserInfoListener.getUserInfo(user);
                }
            });

            //Picasso ile resim işlemleri

            try {
                // An avatarIndex at or past the end of BaseActivity.avatarIds falls back to the
                // first avatar; any exception from loading is printed and the rest of the row is
                // still filled.
                if (user.avatarIndex < BaseActivity.avatarIds.length) {
                    Picasso.get()
                            .load(BaseActivity.avatarIds[user.avatarIndex])
                            .transform(new RoundedTransform())
                            .into(holder.playerImg);
                } else {
                    Picasso.get()
                            .load(BaseActivity.avatarIds[0])
                            .transform(new RoundedTransform())
                            .into(holder.playerImg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            //Diğerleri için düzenleme yapmak gerekiyor.
            if (user.name == null || user.name.equals("") || user.name.equals("Siz") || user.name.equals("Seviye") || user.name.equals("Level") || user.name.equals("You")) {
                // Empty, null or placeholder names become user plus the first six characters of
                // userId, so userId abcdef123 shows as userabcdef; with a userId of six characters
                // or fewer, setText is not called here.
                if (user.userId != null && user.userId.length() > 6) {
                    holder.nameTV.setText("user" + user.userId.substring(0, 6));
                }
            } else {
                // The trimmed name is written back into the User object, not only shown.
                user.name = user.name.trim();
                holder.nameTV.setText(user.name);
            }

            //Kullanıcının id'si ile sıralamadaki kullanıcı id'yi karşılaştırıyoruz.
            if (ownUserId.equals(user.userId)) {
                // This runs after the name was set above, so the own row always shows the you
                // string instead.
                holder.nameTV.setText(context.getString(R.string.you));
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
                holder.rankTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
                holder.scoreTV.setTextColor(context.getResources().getColor(R.color.redDarkAlphaColor));
            } else {
                // Gray is set explicitly because a recycled row may still carry the red colors of
                // the own row.
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.grayColor));
                holder.rankTV.setTextColor(context.getResources().getColor(R.color.grayColor));
                holder.scoreTV.setTextColor(context.getResources().getColor(R.color.grayAlphaColor));
            }

            //Sıralamayı gösteren kısımdayız.(Başına # işareti koyuyoruz.)
            holder.rankTV.setText("#" + rank);


            // Italian symbols use a dot for thousands and a comma for decimals, so a score of
            // 1234567 formats as 1.234.567,00.
            DecimalFormat formatter = new DecimalFormat("#,##0.00");
            formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALY));
            String formattedScore = formatter.format(new BigDecimal(user.score));

            //Ondalık kısmı (virgül ve iki hane) atıyoruz.
            if (formattedScore.length() > 3) {
                // Drops the comma and the two decimals, so 1.234.567,00 becomes 1.234.567 and 0,00
                // becomes 0.
                formattedScore = formattedScore.substring(0, formattedScore.length() - 3);
            }
            holder.scoreTV.setText(formattedScore);
        }

        return convertView;
    }


    /**
     * Called from a row tap with the tapped User, whose rank field is already set.
     */
    public interface OnUserInfoListener {
        void getUserInfo(User user);
    }

    static class ViewHolder {
        ImageView playerImg;
        TextView nameTV;
        TextView rankTV;
        TextView scoreTV;
    }
}
