/*
 * Binds one list row for a knowledge item, taken from either a Collection or a Knowledge, into
 * title, content, counts, date and an image area handled by ImgViewLayout. Items of type 1 show
 * their single cover image and open PlayerActivity when the row is tapped. Other items show their
 * small images, or hide the image area when there are none, and open KnowledgeDetailActivity. Both
 * targets get the item's knowledgeid, and the constructor caches the child views so setData can be
 * called again when the row is reused.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.PlayerActivity;
import com.melderia.doctoronline.bean.Collection;
import com.melderia.doctoronline.bean.Knowledge;
import com.melderia.doctoronline.util.DateUtils;

import java.util.ArrayList;

public class KnowledgeAdaperView {
    View view;
    Context context;
    TextView textKnowTitle, textKnowContent, textCollect, textRead, textDate;
    ImageView imgCollect;

    View imgLayoutView;
    ImgViewLayout viewLayout;

    /**
     * view must contain view_img and every id looked up below, or the later setText and
     * setVisibility calls fail with a NullPointerException.
     */
    public KnowledgeAdaperView(Context context, View view) {
        this.context = context;
        this.view = view;
        imgLayoutView = view.findViewById(R.id.view_img);
        viewLayout = new ImgViewLayout(imgLayoutView);
        textKnowTitle = (TextView) view.findViewById(R.id.tv_knowtitle);
        textKnowContent = (TextView) view.findViewById(R.id.tv_knowcontent);
        textCollect = (TextView) view.findViewById(R.id.tv_collect);
        textRead = (TextView) view.findViewById(R.id.tv_read);
        textDate = (TextView) view.findViewById(R.id.tv_date);
        imgCollect = (ImageView) view.findViewById(R.id.img_collect);
    }

    public void setData(final Collection collection) {
        // Type 1 wraps the cover URL in a one-element list so the image area shows one image; for
        // other types getSmallimage must not be null, because size() is called on it.
        if (1 == collection.getType()) {
            imgLayoutView.setVisibility(View.VISIBLE);
            ArrayList<String> list = new ArrayList<String>();
            list.add(collection.getCover());
            viewLayout.initData(context, list, collection.getType());
        } else if (collection.getSmallimage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, collection.getSmallimage(), collection.getType());
        }
        // Only the Collection variant sets the collect icon, always to its selected drawable; the
        // Knowledge variant leaves it as the layout or an earlier binding set it.
        imgCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
        textKnowTitle.setText(collection.getTitle());
        textKnowContent.setText(collection.getContent());
        // Concatenating with an empty string turns the count into text; if the count is an int,
        // passing it straight to setText would be read as a resource id.
        textCollect.setText("" + collection.getPraisenumber());
        textRead.setText("" + collection.getReadingnumber());
        textDate.setText(DateUtils.getStandardDate(collection.getDate()));
        // Setting a new listener on each bind replaces the previous one, so a reused row opens the
        // item it now shows.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (1 == collection.getType()) {
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.putExtra("knowledgeid", collection.getKnowledgeid());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, KnowledgeDetailActivity.class);
                    intent.putExtra("knowledgeid", collection.getKnowledgeid());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Same flow as setData(Collection) except for the collect icon, which is left untouched.
     */
    public void setData(final Knowledge knowledge) {
        if (1 == knowledge.getType()) {
            imgLayoutView.setVisibility(View.VISIBLE);
            ArrayList<String> list = new ArrayList<String>();
            list.add(knowledge.getCover());
            viewLayout.initData(context, list, knowledge.getType());
        } else if (knowledge.getSmallimage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, knowledge.getSmallimage(), knowledge.getType());
        }
        textKnowTitle.setText(knowledge.getTitle());
        textKnowContent.setText(knowledge.getContent());
        textCollect.setText("" + knowledge.getPraisenumber());
        textRead.setText("" + knowledge.getReadingnumber());
        textDate.setText(DateUtils.getStandardDate(knowledge.getDate()));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (1 == knowledge.getType()) {
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.putExtra("knowledgeid", knowledge.getKnowledgeid());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, KnowledgeDetailActivity.class);
                    intent.putExtra("knowledgeid", knowledge.getKnowledgeid());
                    context.startActivity(intent);
                }
            }
        });
    }
}
