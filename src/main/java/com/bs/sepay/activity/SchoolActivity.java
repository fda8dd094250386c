/*
 * Lets the user pick a school from a list passed in the launching intent and returns the choice as
 * an activity result. onCreate tags each school with the upper-cased first letter of its pinyin
 * spelling and sorts the list with PinyinComparator. The distinct letters fill the side index bar.
 * Typing filters the sorted source list by name and rebuilds both the adapter data and the index
 * letters. listBean is reassigned with every adapter.setData call, so the side bar always scrolls
 * within the rows currently shown.
 */
package com.bs.sepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bs.sepay.R;
import com.bs.sepay.adapter.SchoolListAdapter;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.entity.SchoolBean;
import com.bs.sepay.tools.CharacterParser;
import com.bs.sepay.tools.PinyinComparator;
import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SchoolActivity extends BaseActivity{
	/** 输入*/
	@ViewInject(id = R.id.shcoolNameEdit) EditText schoolNameEdit;
	/** 删除按钮*/
	@ViewInject(id = R.id.deleteBtn) ImageView deleteBtn;
	/** 学校列表*/
	@ViewInject(id = R.id.schoolListView) ListView schoolListView;
	/** 右侧滑动条*/
	@ViewInject(id = R.id.side_bar) WaveSideBar sideBar;

	/**
	 * Both fields refer to the same sorted list after onCreate. Only listBean is reassigned, so
	 * mSourceListBean stays the full list that filtering starts from.
	 */
	List<SchoolBean> mSourceListBean;  //原始数据--按照名字的首字母进行分类，也可进行模糊查询
	List<SchoolBean> listBean;	  //最终显示在界面上的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		Intent intent = getIntent(); 
		// A raw ArrayList read from the extras under SCHOOL_NAME_LIST; each element is cast to
		// SchoolBean below.
		ArrayList temp =  intent.getExtras().getParcelableArrayList(LoginActivity.SCHOOL_NAME_LIST);
		
		CharacterParser characterParser = CharacterParser.getInstance();
		for(int i = 0;i < temp.size();i++){
			SchoolBean tempBean = (SchoolBean)temp.get(i);
	    	String pinyin = characterParser.getSelling(tempBean.getSchoolname());
	        // Requires a non-empty pinyin spelling; for example, a spelling of "beijing" gives the
	        // sort letter "B".
	        String sortString = pinyin.substring(0, 1).toUpperCase(); 
	        tempBean.setSortLetters(sortString);
		}
		PinyinComparator pinyinComparator = new PinyinComparator();
		// Sorts the list from the intent in place, so the filtered lists built from it below keep
		// this order too.
		Collections.sort(temp,pinyinComparator);
		sideBar.setIndexItems(getPinYinFirstLetter(temp));
		listBean = temp;
		mSourceListBean = temp;

		final SchoolListAdapter adapter = new SchoolListAdapter(this);
		adapter.setData(listBean);
		schoolListView.setAdapter(adapter);
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				 // getItem reads from the adapter's current data, so the position matches the
				 // filtered list the user sees.
				 SchoolBean schoolBean = adapter.getItem(position);
				 Intent intent = new Intent();
				 intent.putExtra(LoginActivity.SCHOOL_CHOICE_NAME,schoolBean);
				 // The chosen bean is sent back under SCHOOL_CHOICE_NAME with result code
				 // SCHOOL_CHOICE_RESULT.
				 setResult(LoginActivity.SCHOOL_CHOICE_RESULT,intent);
				 finish();
			}
		});

		schoolNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
				// Empty text hides the delete button and restores the full list and its letters.
				// Clearing the field with the delete button also reaches this branch.
				if(charSequence.length() != 0) {
					deleteBtn.setVisibility(View.VISIBLE);
					List<SchoolBean> tempList = new ArrayList<>();
					for(int i = 0;i < mSourceListBean.size();i++){
						SchoolBean tempBean = mSourceListBean.get(i);
						// A case-sensitive substring match on the school name. Because the source
						// list is sorted, the filtered list is too, so its index letters come out
						// in order.
						if(tempBean.getSchoolname().contains(charSequence)){
							tempList.add(tempBean);
						}
					}
					sideBar.setIndexItems(getPinYinFirstLetter(tempList));
					listBean = tempList;
					adapter.setData(listBean);
				}else{
					deleteBtn.setVisibility(View.GONE);
					sideBar.setIndexItems(getPinYinFirstLetter(mSourceListBean));
					listBean = mSourceListBean;
					adapter.setData(listBean);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				schoolNameEdit.setText("");
			}
		});

		sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
			@Override
			public void onSelectIndexItem(String index) {
				Log.d("WaveSideBar", index);
				// Scrolls to the first row whose sort letter equals the chosen index; if no row
				// matches, nothing happens.
				for(int i = 0;i < listBean.size();i++){
					if(index.equals(listBean.get(i).getSortLetters())){
						schoolListView.smoothScrollToPosition(i);
						break;
					}
				}
			}
		});
	}

	/**
	 * Collects the distinct sort letters in first-seen order; for rows lettered B, B, C, S it
	 * returns ["B", "C", "S"].
	 */
	public String[] getPinYinFirstLetter(List<SchoolBean> tempList) {
		ArrayList<String> letters = new ArrayList<String>();
		for(int i = 0;i < tempList.size();i++){
			SchoolBean tempBean = tempList.get(i);
			if(!letters.contains(tempBean.getSortLetters())){
				letters.add(tempBean.getSortLetters());
			}
		}
		return  letters.toArray(new String[letters.size()]);
	}
}
