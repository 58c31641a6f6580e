/*
 * Binds a list of News items to list rows, each showing content, sender name, a formatted date, an
 * unread marker and an avatar or system icon. A tap on a row first posts a read request for the
 * item's informationid through the app's shared Volley queue. For the two detail types it then
 * opens a detail screen with the item's typeid. Finally it sets the item's read size to 1 and
 * redraws, so the marker clears without waiting for the server. The list is held by reference,
 * replaced only as a whole, and rows are recycled through a holder stored in each row's tag.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.News;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;
import com.melderia.doctoronline.view.WinToast;

import im.quar.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsListViewAdapter extends BaseAdapter {

    /**
     * Inflates rows, starts the detail screens, shows error toasts and scopes every Glide load.
     */
    private Context context;
    /**
     * Held by reference, not copied: getCount and every bind read it directly, and click handlers
     * change read size on its items, so the caller's own list sees those changes.
     */
    private List<News> list;


    /**
     * Replaces the whole list and redraws; the new list must be non-null because getCount calls
     * size on it.
     */
    public void setNotifyDataSetChanged(List<News> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public NewsListViewAdapter(Context context,
                               List<News> arraylist) {
        this.context = context;
        this.list = arraylist;
    }

    @Override
    public int getCount() {
        // The row count is exactly the list size, so an empty list shows no rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when the list view offers none to recycle; its child views are
        // looked up once and kept in the tag so recycled rows skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_news, null);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            viewHolder.imgNo = (ImageView) convertView.findViewById(R.id.img_no);

            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every bind because a recycled row still shows the previous item's
        // values.
        viewHolder.textContent.setText(list.get(position).getContent());
        viewHolder.textName.setText(list.get(position).getName());
        viewHolder.textDate.setText(DateUtils.getStandardDate(list.get(position).getDate()));

        // Only a read size of exactly 0 shows the unread marker; any other value hides it. Both
        // branches set visibility so a recycled row never keeps the other state.
        if (0 == list.get(position).getReadsize()) {
            viewHolder.imgNo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgNo.setVisibility(View.GONE);
        }

        // Type 1 opens CasesDetailActivity and passes typeid under the "diseaseid" key.
        if (Constants.TYPE_DISEASE == list.get(position).getType()) {
            // The handler looks the item up by position when tapped, not when bound. The read
            // request is only queued, so navigation never waits for it, and the local read flag is
            // set after the screen starts, so the marker is already gone on return.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    read(list.get(position).getInformationid() + "");
                    Intent intent = new Intent(context, CasesDetailActivity.class);
                    intent.putExtra("diseaseid", list.get(position).getTypeid());
                    context.startActivity(intent);
                    list.get(position).setReadsize(1);
                    notifyDataSetChanged();
                }

            });
            // The avatar is cached on disk in all forms, centre-cropped and drawn round by the
            // circular transform, with the default photo shown until it arrives.
            Glide.with(
                    context).load(list.get(position).getPhoto())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.photo_defaul)
                    .centerCrop()
                    .crossFade()
                    .transform(new GlideCircleTransform(context))
                    .into(viewHolder.imgPhoto);
        }

        // Type 2 follows the same flow as type 1 but opens SomeDetailActivity, with the "saidid"
        // key.
        if (Constants.TYPE_SOME == list.get(position).getType()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    read(list.get(position).getInformationid() + "");
                    Intent intent = new Intent(context, SomeDetailActivity.class);
                    intent.putExtra("saidid", list.get(position).getTypeid());
                    context.startActivity(intent);
                    list.get(position).setReadsize(1);
                    notifyDataSetChanged();
                }

            });
            Glide.with(
                    context).load(list.get(position).getPhoto())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.photo_defaul)
                    .centerCrop()
                    .crossFade()
                    .transform(new GlideCircleTransform(context))
                    .into(viewHolder.imgPhoto);
        }


        // Type 3 items have no detail screen: a tap only reports the read and clears the marker.
        // Clearing the pending Glide load first stops a late avatar from a previous row
        // overwriting the fixed system icon.
        if (3 == list.get(position).getType()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    read(list.get(position).getInformationid() + "");
                    list.get(position).setReadsize(1);
                    notifyDataSetChanged();
                }

            });
            Glide.clear(viewHolder.imgPhoto);
            viewHolder.imgPhoto.setImageResource(R.drawable.system);
        }

        return convertView;
    }

    // Marks the given message as read on the server
    private void read(String id) {
        // The URL is the API base joined with the read path, and the only parameter is
        // informationid, the decimal string the tap handlers build.
        String readUrl = DoctorChatApi.API + DoctorChatApi.READ;
        Map<String, String> params = new HashMap<String, String>();
        params.put("informationid", id);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, readUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String resultCode;
                resultCode = response.optString("result");

                // Any result other than the string "0", including a missing result field, shows
                // the server's error text as a toast.
                if (!"0".equals(resultCode)) {
                    String error = response.optString("error");
                    WinToast.toast(context, error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures are handed to the shared error helper along with the
                // context.
                VolleyErrorHelper.getMessage(error, context);
            }
        }));
    }


    /**
     * Child views of one row, created only when the row is inflated and reused with it afterwards.
     */
    class ViewHolder {
        TextView textContent;
        TextView textDate;
        TextView textName;
        ImageView imgPhoto;
        ImageView imgNo;
    }
}
