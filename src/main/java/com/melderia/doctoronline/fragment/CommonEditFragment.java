/*
 * Edits one free-text field: the "name" argument is the page title and the "content" argument
 * prefills the box. Saving returns the text in the "content" extra with a result code chosen by
 * comparing name against string resources, then closes the activity; back closes it with no result
 * set here.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.config.Constants;

/**
 * 编辑一段文字（擅长、论文、获奖），按名称返回对应的结果码
 */
public class CommonEditFragment extends BaseFragment {
    private EditText mEditContent;
    private String name;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_commonedit, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        String content = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // name is kept in a field because onClick maps it to the result code later; without a
            // bundle it and content stay null.
            name = bundle.getString("name");
            content = bundle.getString("content");
        }
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(name);
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
        TextView tvRight = (TextView) titleView.findViewById(R.id.text_custom);
        tvRight.setText(R.string.save);
        tvRight.setOnClickListener(this);
        mEditContent = (EditText) view.findViewById(R.id.edit_content);
        mEditContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_custom:
                // GOOD_CODE is the default: a name equal to the publish string yields
                // PUBLISH_CODE, one equal to the which string yields WHICH_CODE, and every other
                // name, including null, yields GOOD_CODE.
                int code = Constants.GOOD_CODE;
                if (getString(R.string.publish).equals(name)) {
                    code = Constants.PUBLISH_CODE;
                } else if (getString(R.string.which).equals(name)) {
                    code = Constants.WHICH_CODE;
                }
                Intent intent = new Intent();
                // The text is returned untrimmed, exactly as typed, and may be empty.
                intent.putExtra("content", mEditContent.getText().toString());
                context.setResult(code, intent);
                context.finish();
                break;
            default:
                break;
        }
    }
}
