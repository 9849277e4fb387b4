package bbsr.crut.mobus.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bbsr.crut.mobus.adapter.FeedbackAdapter;
import bbsr.crut.mobus.api.MyFeedbackApi;
import bbsr.crut.mobus.api.been.MyFeedbackInfo;
import bbsr.crut.mobus.api.been.TripHistoryHeaderInfo;
import bbsr.crut.mobus.api.been.TripHistoryItemDetail;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Shows the logged-in user's feedback as expandable groups keyed by complaint id, with one child
 * per feedback entry.
 */
public class MyFeedbackFragment extends Fragment {
    ExpandableListView lvExp;
    CustomTextview refreshTxt;
    FeedbackAdapter feedbackAdapter;
    private LinkedHashMap<String, TripHistoryHeaderInfo> headersByComplainId = new LinkedHashMap<String, TripHistoryHeaderInfo>();
    private ArrayList<TripHistoryHeaderInfo> headerList = new ArrayList<TripHistoryHeaderInfo>();
    private int lastExpandedPosition = -1;
    public MyFeedbackFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_feedback, container, false);
        lvExp = (ExpandableListView) view.findViewById(R.id.lvExp);
        refreshTxt = (CustomTextview) view.findViewById(R.id.refreshTxt);
        // a page marked visible before its view existed loads now
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return view;
    }

    // Reloads the feedback list each time the fragment becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && lvExp != null) {
            // A request is sent only when IS_LOGIN is true. Otherwise the list is hidden and a
            // login prompt is shown.
            if (PreferenceUtil.getPref(getLifecycleActivity()).getBoolean("IS_LOGIN",false)){
                String userId=PreferenceUtil.getPref(getLifecycleActivity()).getString("USER_ID","");
                new MyFeedbackApi(getLifecycleActivity()).executeMyFeedback(userId,myFeedbackListioner);
            }
            else {
                lvExp.setVisibility(View.GONE);
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setText("You do not login yet. Please login first");
            }
            // The listener is set again on every visible pass and replaces the previous one.
            // lastExpandedPosition survives those passes, so only one group stays open at a time.
            lvExp.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
            {
                @Override
                public void onGroupExpand(int groupPosition)
                {
                    // -1 means no group has been expanded yet, so there is nothing to collapse.
                    if (lastExpandedPosition != -1
                            && groupPosition != lastExpandedPosition)
                    {
                        lvExp.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                }
            });
        }
    }

    MyFeedbackApi.MyFeedbackListioner myFeedbackListioner=new MyFeedbackApi.MyFeedbackListioner() {
        @Override
        public void onMyFeedbackSuccess(ArrayList<MyFeedbackInfo> myFeedbackInfoArrayList) {
            if (myFeedbackInfoArrayList.size() > 0) {
                // This reverses the caller's list in place. Groups then appear in reversed
                // response order, because headerList keeps the order in which each key is first
                // seen.
                Collections.reverse(myFeedbackInfoArrayList);
                // headersByComplainId and headerList must be cleared together. Otherwise a reload appends
                // duplicate groups, or finds stale headers by key.
                headersByComplainId.clear();
                headerList.clear();
                refreshTxt.setVisibility(View.GONE);
                lvExp.setVisibility(View.VISIBLE);
                for (int i=0;i<myFeedbackInfoArrayList.size();i++){
                    // The group key takes the second and third slash-separated fields of the date
                    // part, before the first space, plus SrNo. For example, a date part "A/B/C"
                    // with SrNo 7 gives "Comp Id: B-C-7". The date part needs at least two
                    // slashes, or indexing throws. Entries that produce the same key are merged
                    // into one group.
                    String complainId="Comp Id: "+myFeedbackInfoArrayList.get(i).getFeedbackDateTime().split(" ")[0].split("/")[1]+"-"
                            +myFeedbackInfoArrayList.get(i).getFeedbackDateTime().split(" ")[0].split("/")[2]+"-"
                            +myFeedbackInfoArrayList.get(i).getSrNo();
                    addProduct(complainId,
                            myFeedbackInfoArrayList.get(i).getFeedbackDateTime().split(" ")[0],
                            myFeedbackInfoArrayList.get(i).getFeedbackType(),
                            myFeedbackInfoArrayList.get(i).getFeedbackDes(),
                            myFeedbackInfoArrayList.get(i).getImageUrl());
                }
                feedbackAdapter = new FeedbackAdapter(getLifecycleActivity(), headerList);
                lvExp.setAdapter(feedbackAdapter);
                // At least one group exists here because the list was non-empty, so expanding
                // group 0 always has a target.
                lvExp.expandGroup(0);

            } else {
                refreshTxt.setVisibility(View.VISIBLE);
                lvExp.setVisibility(View.GONE);
            }

        }

        @Override
        public void onMyFeedbackFail(String error) {
            // Quotes are stripped before comparing, so a quoted "201" also matches.
            if (TextUtils.equals(error.replaceAll("\"", ""), "201")) {
                lvExp.setVisibility(View.GONE);
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setText(refreshTxt.getResources().getString(R.string.Feedback_not_found));
            } else {
                lvExp.setVisibility(View.GONE);
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setText(refreshTxt.getResources().getString(R.string.Feedback_not_found));
            }
        }

        @Override
        public void onCabRequestNotFound() {
            lvExp.setVisibility(View.GONE);
            refreshTxt.setVisibility(View.VISIBLE);
            refreshTxt.setText(refreshTxt.getResources().getString(R.string.Feedback_not_found));
        }

        @Override
        public void ServerError(String server_error) {
            // Any exception raised while building or showing the toast is ignored.
            try {
                // "0500" is shown as the localized server-error text. Any other value is shown
                // exactly as received.
                if (TextUtils.equals(server_error, "0500")) {
                    Toast toast = Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getLifecycleActivity(), server_error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
            }
        }
    };

    // Groups feedback entries under their complaint id and returns the group's position.
    private int addProduct(String complainId, String feedbackDate,String feedType,String feedDesc,String feedImage) {

        //check the hash map if the group already exists
        TripHistoryHeaderInfo headerInfo = headersByComplainId.get(complainId);
        //add the group if doesn't exists
        if (headerInfo == null) {
            headerInfo = new TripHistoryHeaderInfo();
            headerInfo.setComplainID(complainId);
            headersByComplainId.put(complainId, headerInfo);
            // headerList is what the adapter shows, and headersByComplainId only indexes it by key. Both must
            // receive the same header.
            headerList.add(headerInfo);
        }

        //get the children for the group
        ArrayList<TripHistoryItemDetail> productList = headerInfo.getProductList();
        productList.size();

        //create a new child and add that to the group
        TripHistoryItemDetail detailInfo = new TripHistoryItemDetail();

        detailInfo.setComplainDate(feedbackDate);
        detailInfo.setGrievanceType(feedType);
        detailInfo.setFeedDesc(feedDesc);
        detailInfo.setFeedImage(feedImage);
        productList.add(detailInfo);

        headerInfo.setProductList(productList);
        //find the group position inside the list
        return headerList.indexOf(headerInfo);
    }

    /** The activity this fragment is in (androidx's Fragment names it getActivity()). */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
