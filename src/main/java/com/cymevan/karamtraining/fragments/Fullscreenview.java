/*
 * Shows the image URLs passed in the "imgurl" argument as swipeable pages and opens on the page
 * given by the "pos" argument. The list and its size both go to the adapter.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymevan.karamtraining.Adapters.ViewPagerAdapter;
import com.cymevan.karamtraining.R;

import java.util.ArrayList;

public class Fullscreenview extends Fragment {
    ArrayList<String> imageUrls;
    int size;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    int startPosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fullimage_view,container,false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        if (getArguments()!=null){
            imageUrls=getArguments().getStringArrayList("imgurl");
            // When "pos" is absent, startPosition is -1.
            startPosition=getArguments().getInt("pos",-1);
        }
        size=imageUrls.size();
        // The adapter gets the count and the list separately, so the two must describe the same
        // list.
        pagerAdapter=new ViewPagerAdapter(getActivity(),size,imageUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);

        return view;
    }
}
