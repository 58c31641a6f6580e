/*
 * Provides a search screen for one of four content kinds, chosen by the "type" argument, and
 * switches between a suggestion list and a result list. Each edit of the box calls
 * getSearchKeyword. A non-empty suggestion reply shows listSearch, hides the results and turns off
 * footer paging. Pressing Enter or picking a suggestion clears the result lists, resets to page 1
 * and calls getSearch. setData2 then appends the decoded page to the list for the current type and
 * shows the results again. The adapter on listResult and the request URL and parameters are both
 * chosen by type, and for knowledge searches also by knowledgeType, so the branches in
 * initSearchView, getSearch and setData2 must stay in step.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.SearchActivityListViewAdapter;
import com.melderia.doctoronline.adapter.SearchDiseaseListViewAdapter;
import com.melderia.doctoronline.adapter.SearchKeywordListViewAdapter;
import com.melderia.doctoronline.adapter.SearchKnowledgeListViewAdapter;
import com.melderia.doctoronline.adapter.SearchKnowledgeVideoListViewAdapter;
import com.melderia.doctoronline.adapter.SearchSaidListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.ActivityModule;
import com.melderia.doctoronline.bean.Content;
import com.melderia.doctoronline.bean.Disease;
import com.melderia.doctoronline.bean.Knowledge;
import com.melderia.doctoronline.bean.Some;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.StringUtils;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 * @category com.melderia.doctoronline.fragment
 */
public class SearchFragment extends BaseFragment {

	private TextView mTextCancle,mTextBack,mTvTitle;
	private EditText mEditSearch;
	private ListView listSearch,listResult;
	private View viewNodata;
	/**
	 * type picks the branch in every method; knowledgeType picks between the text and video
	 * knowledge adapters and is also sent to the server as the "type" parameter.
	 */
	private int type,knowledgeType;
	private PullToRefreshView refresh;
	/**
	 * 1-based page of results; footer pulls raise it, and every new query resets it to 1.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Text the box starts with; knowledge searches run it straight away when it is not empty.
	 */
	private String title = "";
	private SearchKeywordListViewAdapter searchKeywordListViewAdapter;
	private SearchDiseaseListViewAdapter searchDiseaseListViewAdapter;
	private SearchSaidListViewAdapter searchSaidListViewAdapter;
	private SearchKnowledgeListViewAdapter searchKnowledgeListViewAdapter;
	private SearchKnowledgeVideoListViewAdapter searchKnowledgeVideoListViewAdapter;
	private SearchActivityListViewAdapter searchActivityListViewAdapter;
	private List<Some> someList = new ArrayList<Some>();
	private List<Disease> diseaseList = new ArrayList<Disease>();
	private List<Knowledge> knowledgeList = new ArrayList<Knowledge>();
	private List<ActivityModule> activityModuleList = new ArrayList<ActivityModule>();
	/**
	 * Current suggestions from the keyword endpoint; replaced wholesale by each non-empty
	 * suggestion reply and read by the item click handler.
	 */
	private List<Content> contentList = new ArrayList<Content>();
	// set while a picked suggestion fills the box, so it asks for no suggestions over the results
	private boolean picking;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_layout_search, null);
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initNewView() {
		Bundle bundle = getArguments();
		if(bundle != null){
			//1=疾病 2=有话说 3=科普 4=活动
			type = bundle.getInt("type");
			// getInt gives 0 when a key is absent, which matches none of the type branches.
			knowledgeType = bundle.getInt("knowledge");
			title = bundle.getString("title");
		}
		initSearchView();
	}

	private void initSearchView() {
		View searchView  = view.findViewById(R.id.view_search);
		searchView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		mEditSearch = (EditText) searchView.findViewById(R.id.edit_search);
		mEditSearch.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		// Set before the TextWatcher is attached below, so the prefilled title does not trigger a
		// suggestion request.
		mEditSearch.setText(title);
		mTextBack = (TextView) searchView.findViewById(R.id.text_back);
		mTextCancle = (TextView) searchView.findViewById(R.id.text_cancle);
		mTextCancle.setVisibility(View.VISIBLE);
		mTextCancle.setOnClickListener(this);
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					boolean isTrue = true;
					// Only hardware-style Enter key events are handled; an editor action with a
					// null event returns false and keeps the default behaviour.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						switch (event.getAction()) {
						// The Enter press is consumed on both down and up, but the search runs
						// only on up, so one press sends one query.
						case KeyEvent.ACTION_UP:
							// Result lists are cleared because setData2 appends to them; without
							// this a new query would be shown under the old results.
							someList.clear();
							diseaseList.clear();
							activityModuleList.clear();
							knowledgeList.clear();
							pageNumber = 1;
							getSearch(mEditSearch.getText().toString());
							break;
						}
					} else {
						isTrue = false;
					}
					return isTrue;
				}
			});
		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including deletions, asks the server for suggestions for the whole
				// current text.
				if (!picking) getSearchKeyword(mEditSearch.getText().toString());
			}
		});
		
		// Results start visible; suggestions take their place only once a suggestion reply
		// arrives.
		listResult = (ListView) view.findViewById(R.id.list_result);
		listResult.setVisibility(View.VISIBLE);
		listSearch = (ListView) view.findViewById(R.id.list_search);
		
		searchKeywordListViewAdapter = new SearchKeywordListViewAdapter(context,contentList);
		listSearch.setAdapter(searchKeywordListViewAdapter);
		
		refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setHeaderRefreshDissable();
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNumber= 1;
				getSearch(mEditSearch.getText().toString());
			}
		});
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Asks for the next page with whatever text the box holds now; setData2 appends it
				// to the shown results.
				pageNumber += 1;
				getSearch(mEditSearch.getText().toString());
			}
		});
		
		if (Constants.TYPE_DISEASE == type) {
			searchDiseaseListViewAdapter = new SearchDiseaseListViewAdapter(getActivity(), diseaseList);
			listResult.setAdapter(searchDiseaseListViewAdapter);
		}
		//有话说搜索
		if(Constants.TYPE_SOME == type){
			searchSaidListViewAdapter = new SearchSaidListViewAdapter(getActivity(),someList);
			listResult.setAdapter(searchSaidListViewAdapter);
		}
		//科普搜索
		if (Constants.TYPE_KNOWLEDGE == type) {
			mTextBack.setVisibility(View.VISIBLE);
			mTextBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			// knowledgeType 2 gets the text knowledge adapter and every other value gets the video
			// one; setData2 repeats this choice when notifying.
			if (2 == knowledgeType) {
				searchKnowledgeListViewAdapter = new SearchKnowledgeListViewAdapter(getActivity(), knowledgeList);
				listResult.setAdapter(searchKnowledgeListViewAdapter);
			} else {
				searchKnowledgeVideoListViewAdapter = new SearchKnowledgeVideoListViewAdapter(getActivity(), knowledgeList);
				listResult.setAdapter(searchKnowledgeVideoListViewAdapter);
			}
			
			// Only the knowledge search runs on open; the other kinds wait for Enter or a picked
			// suggestion.
			if (!StringUtils.isEmpty(title)) {
				getSearch(title);
			}
		}
		//活动搜索
		if(Constants.TYPE_ACTIVITY == type){
			searchActivityListViewAdapter = new SearchActivityListViewAdapter(getActivity(), activityModuleList);
			listResult.setAdapter(searchActivityListViewAdapter);
		}
		viewNodata  = view.findViewById(R.id.view_nodata);
		// The no-data layout's content text is reused to show which query found nothing.
		mTvTitle = (TextView) viewNodata.findViewById(R.id.tv_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancle:
			Intent intent = new Intent();
			// Hands result code 10 with an empty intent back to the caller before closing.
			context.setResult(10, intent);
			getActivity().finish();
			break;
		}
	}
	
	/**
	 * 功能：调用查询接口（1=疾病 2=有话说 3=科普 4=活动）
	 * @param keyword	关键字
	 */
	private void getSearch(final String keyword){
		String mSearchUrl = "";
		Map<String, String> params = new HashMap<String, String>();
		//疾病搜索
		if(Constants.TYPE_DISEASE == type){
			// Disease search sends the keyword argument while the others read the box. The two
			// agree on every call path, because callers pass either the box text or the suggestion
			// just written into the box.
			params.put("title", keyword);
			mSearchUrl = DoctorChatApi.API + DoctorChatApi.DISEASE_SEARCH;
		}
		//有话说搜索
		if(Constants.TYPE_SOME == type){
			params.put("content", mEditSearch.getText().toString());
			mSearchUrl = DoctorChatApi.API + DoctorChatApi.SAID_SEARCH;
		}
		//科普搜索
		if(Constants.TYPE_KNOWLEDGE == type){
			params.put("type", knowledgeType + "");
			params.put("title", mEditSearch.getText().toString());
			mSearchUrl = DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_SEARCH;
		}
		//活动搜索
		if(Constants.TYPE_ACTIVITY == type){
			params.put("title", mEditSearch.getText().toString());
			mSearchUrl = DoctorChatApi.API + DoctorChatApi.ACTIVITY_SEARCH;
		}
		
		// Paging fields are added for every type, after the type-specific ones.
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, mSearchUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					setData2(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.getMessage(error, context);
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
			}
		}));
	}
	
	public void setData2(JSONObject response) throws JSONException{
		String code = response.optString("result");
		// Success is only the string "0"; a missing result field reads as an empty string and is
		// treated as an error.
		if ("0".equals(code)) {
			String data = response.optString("data");
			Gson gson = new Gson();
			//疾病搜索
			if(Constants.TYPE_DISEASE == type){
				List<Disease> diseases = gson.fromJson(data, new TypeToken<List<Disease>>(){}.getType());
				// Appends, so with a page size of 10 the first page gives 10 rows and a footer
				// pull adds the next 10 for 20. This works only because every new query clears the
				// list first.
				diseaseList.addAll(diseases);
				searchDiseaseListViewAdapter.setNotifyDataSetChanged(diseaseList);
				// Checked on the accumulated list, so the message appears only when the first page
				// is empty; an empty later page leaves earlier results on screen.
				if(diseaseList.size() == 0){
					mTvTitle.setText("暂无关于\""+mEditSearch.getText().toString()+"\"的相关内容");
					viewNodata.setVisibility(View.VISIBLE);
				}else{
					viewNodata.setVisibility(View.GONE);
				}
			}
			//有话说搜索
			if(Constants.TYPE_SOME == type){
				List<Some> somes = gson.fromJson(data, new TypeToken<List<Some>>(){}.getType());
				someList.addAll(somes);
				searchSaidListViewAdapter.setNotifyDataSetChanged(someList);
				if(someList.size() == 0){
					mTvTitle.setText("暂无关于\""+mEditSearch.getText().toString()+"\"的相关内容");
					viewNodata.setVisibility(View.VISIBLE);
				}else{
					viewNodata.setVisibility(View.GONE);
				}
			}
			//科普搜索
			if(Constants.TYPE_KNOWLEDGE == type){
				List<Knowledge> knowledges = gson.fromJson(data, new TypeToken<List<Knowledge>>(){}.getType());
				knowledgeList.addAll(knowledges);
				// same adapter choice as in initSearchView
				if (2 == knowledgeType) {
					searchKnowledgeListViewAdapter.setNotifyDataSetChanged(knowledgeList);
				} else {
					searchKnowledgeVideoListViewAdapter.setNotifyDataSetChanged(knowledgeList);
				}
				
				if(knowledgeList.size() == 0){
					mTvTitle.setText("暂无关于\""+mEditSearch.getText().toString()+"\"的相关内容");
					viewNodata.setVisibility(View.VISIBLE);
				}else{
					viewNodata.setVisibility(View.GONE);
				}
			}
			//活动搜索
			if(Constants.TYPE_ACTIVITY == type){
				List<ActivityModule> activityModules = gson.fromJson(data, new TypeToken<List<ActivityModule>>(){}.getType());
				activityModuleList.addAll(activityModules);
				searchActivityListViewAdapter.setNotifyDataSetChanged(activityModuleList);
				if(activityModuleList.size() == 0){
					mTvTitle.setText("暂无关于\""+mEditSearch.getText().toString()+"\"的相关内容");
					viewNodata.setVisibility(View.VISIBLE);
				}else{
					viewNodata.setVisibility(View.GONE);
				}
			}
			// Re-enables footer paging, which a suggestion reply turns off while suggestions are
			// showing.
			refresh.setFooterRefreshUsable();
			refresh.onFooterRefreshComplete();
			// A successful search always swaps the suggestion list out for the result list.
			listSearch.setVisibility(View.GONE);
			listResult.setVisibility(View.VISIBLE);
		} else {
			String error = response.optString("error");
			WinToast.toast(context, error);
			refresh.onFooterRefreshComplete();
			refresh.onHeaderRefreshComplete();
		}
	}
	/**
	 * 功能：查询关键字
	 * @param keyword	关键字
	 */
	private void getSearchKeyword(final String keyword){
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", keyword);
		String mSearchUrl = DoctorChatApi.API + DoctorChatApi.SEARCH_KEYWORD;
		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, mSearchUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Decodes the data field without checking the result code.
				String data = response.optString("data");
				Gson gson = new Gson();
				List<Content> contents = gson.fromJson(data, new TypeToken<List<Content>>(){}.getType()); 
				
				// When the reply has no data, optString gives an empty string and Gson returns
				// null for it, so the screen is left as it was. An empty suggestion list likewise
				// changes nothing.
				if ((contents != null) && (contents.size() > 0)) {
					contentList = contents;
					listSearch.setVisibility(View.VISIBLE);
					listResult.setVisibility(View.GONE);
					refresh.setFooterRefreshDisable();
					
					searchKeywordListViewAdapter.setNotifyDataSetChanged(contentList);
					// Re-registered on every reply; it reads contentList at click time, so
					// positions always refer to the latest suggestions.
					listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							someList.clear();
							diseaseList.clear();
							activityModuleList.clear();
							knowledgeList.clear();
							pageNumber = 1;
							// Raised only for the duration of setText, because the TextWatcher
							// runs synchronously inside it; lowered right after so later typing
							// asks for suggestions again.
							picking = true;
							mEditSearch.setText(contentList.get(position).getContent());
							picking = false;
							// Searches with the picked text, which now also fills the box that
							// later footer pulls read.
							getSearch(contentList.get(position).getContent());
						}
					});
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.getMessage(error, context);
				// The failed suggestion request stops both pull indicators, in case a refresh is
				// in progress.
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
			}
		}));
	}
}
