/*
 * Shows a fixed string-array list whose title and items are picked by the "code" argument, and
 * returns the tapped item to the caller. The same code is used as the activity result code, with
 * the item text in the "content" extra, so the caller tells which field was chosen from the result
 * code alone.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.config.Constants;

/**
 * 从固定列表中选择科室、职称或工作年限，结果码即传入的code
 */
public class CommonChoiceFragment extends BaseFragment {
    private int code;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_commonchoice, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a bundle, code stays 0; any code other than POSITION_CODE or WORK_CODE falls
            // back to the department title and list.
            code = bundle.getInt("code");
        }
        int title = R.string.scr_department;
        int array = R.array.scr_departments;
        if (code == Constants.POSITION_CODE) {
            title = R.string.scr_position;
            array = R.array.scr_positions;
        } else if (code == Constants.WORK_CODE) {
            title = R.string.scr_work;
            array = R.array.scr_work_years;
        }
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(title);
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);

        // items is final so the click listener can index it, and position maps one to one onto it
        // because the ArrayAdapter is built straight from this array.
        final String[] items = getResources().getStringArray(array);
        ListView listView = (ListView) view.findViewById(R.id.list_choice);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("content", items[position]);
                // The result code is the request-specific code rather than RESULT_OK, so callers
                // have to match on these constants.
                context.setResult(code, intent);
                context.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
