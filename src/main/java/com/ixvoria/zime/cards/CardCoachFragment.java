/*
 * Shows a coach card that, depending on where the current time falls in the configured work week,
 * displays a pie chart, a bar chart or no graph, along with a piece of advice and its related
 * articles. onCreateView restores an advice delivered by a notification, either from the saved
 * state or from the activity's state keeper. onResume then either shows that advice directly or
 * asks an AdviceEvaluator, which reports back through onBestAdviceFound. That callback sets
 * mArticleLayout, loads the articles for the advice subject, shows the first one and adds a button
 * that expands the rest. getBundle writes the notification advice out again so it can be restored
 * later.
 */
package com.ixvoria.zime.cards;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.actionbar.ZenDayActionBar;
import com.ixvoria.zime.cards.graphs.BarGraph;
import com.ixvoria.zime.cards.graphs.ExternalImageLoader;
import com.ixvoria.zime.cards.graphs.PieChartGraph;

import java.net.MalformedURLException;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CardCoachFragment extends ZimeFragment implements AdviceEvaluatorListener {

    private View mView;
    /**
     * Advice trigger by a notification.
     */
    private AdviceResult mNotificationAdvice;
    /**
     * Articles related to the current advice subject; index 0 is shown first and the others only
     * after the "more" button is clicked.
     */
    private Vector<AdviceArticle> mArticles;
    /**
     * Assigned in onBestAdviceFound before any article loading; loadFirstArticle's empty branch
     * hides it before its own assignment, so it depends on that earlier assignment.
     */
    private LinearLayout mArticleLayout;

    @Override
    public String getFragmentName() {
        return "CoachCard";
    }

    @Override
    public Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();

        bundle.putString("Fragment", getFragmentName());
        if (mNotificationAdvice != null) {
            bundle.putString("advice", mNotificationAdvice.getAdvice());
            // The subject is stored by enum constant name and read back through
            // AdviceSubject.getSubject in restoreNotificationAdviceFromBundle.
            bundle.putString("advice_subject", mNotificationAdvice.getSubject().name());
        }
        return bundle;
    }

    private void restoreNotificationAdviceFromBundle(Bundle bundle) {
        // A missing bundle or a bundle without advice leaves mNotificationAdvice as it is, which
        // is null after the reset in onCreateView.
        if ((bundle == null) || !bundle.containsKey("advice")) {
            return;
        }
        String advice = bundle.getString("advice");
        // An unknown or missing subject name falls back to NONE, and the advice is then dropped
        // rather than restored.
        AdviceArticle.AdviceSubject subject = AdviceArticle.AdviceSubject.getSubject(bundle.getString("advice_subject"), AdviceArticle.AdviceSubject.NONE);
        if (subject != AdviceArticle.AdviceSubject.NONE) {
            mNotificationAdvice = new AdviceResult(AdviceEvaluator.AdvicePriority.HIGH);
            mNotificationAdvice.setAdvice(advice);
            mNotificationAdvice.setSubject(subject);
            // The keys are removed from this bundle object, so a later restore from the same
            // bundle does not bring the advice back.
            bundle.remove("advice");
            bundle.remove("advice_subject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is cleared first so advice from an earlier view is not reused; saved instance
        // state takes precedence over the state keeper's bundle.
        mNotificationAdvice = null;
        if (savedInstanceState == null) {
            ZimeActivity activity = (ZimeActivity) getActivity();
            if (activity != null) {
                restoreNotificationAdviceFromBundle(activity.getStateKeeper().getBundle(getFragmentName()));
            }
        } else {
            restoreNotificationAdviceFromBundle(savedInstanceState);
        }
        mView = inflater.inflate(R.layout.card_zenday_coach, container, false);
        setCardActionBar((ViewGroup) mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // REBLOCHON shows the pie chart, FRIDAY shows the bar chart, and both display the week
        // number; NONE hides the graphs and the week number.
        switch (computeGraphToDisplay()) {
            case REBLOCHON:
                createMondayGraph();
                displayWeek();
                break;
            case FRIDAY:
                createFridayGraph();
                displayWeek();
                break;
            case NONE:
            default:
                removeGraphs();
                hideWeek();
                break;
        }

        // Without notification advice, the evaluator is asked for the best advice, with this
        // fragment as the listener that receives it in onBestAdviceFound.
        if (mNotificationAdvice == null) {
            new AdviceEvaluator(getActivity()).requestFindBestAdvice(getActivity(), this, false);
            ((TextView) mView.findViewById(R.id.advice)).setVisibility(View.GONE);
        } else {
            onBestAdviceFound(getActivity(), mNotificationAdvice);
        }
    }

    /**
     * Updates coach view graphs.
     */
    private void updateCoachView() {
        // Only the bar graph is rebuilt when stats change; any notification advice is discarded so
        // that the evaluator picks a fresh advice.
        if (computeGraphToDisplay() == GraphToDisplay.FRIDAY) {
            createFridayGraph();
        }
        mNotificationAdvice = null;
        new AdviceEvaluator(getActivity()).requestFindBestAdvice(getActivity(), this, false);
        ((TextView) mView.findViewById(R.id.advice)).setVisibility(View.GONE);
    }

    /**
     * Enum for knowing the kind of graph to display
     *
     */
    private enum GraphToDisplay {
        NONE,
        REBLOCHON,
        FRIDAY
    }

    /**
     * Computes which graph to display (or not)
     *
     * @return The graph to display
     */
    private GraphToDisplay computeGraphToDisplay() {
        // Days are mapped to 0-6 indices with dayOfWeekTo06 and compared with the work-week
        // bounds. Before the first work day the result is NONE, after the last it is FRIDAY, and
        // on days in between it is REBLOCHON. On the last day it is REBLOCHON until one hour
        // before the work stop time, then FRIDAY.
        GraphToDisplay result = GraphToDisplay.NONE;

        FragmentActivity activity = getActivity();
        // The pooled cursor is handed back at the end; no branch returns early, so every path
        // reaches the recycle call.
        TimeCursor now = (TimeCursor) Pool.getObject(TimeCursor.class);
        now.setNow();
        int currentDay = now.get(GregorianCalendar.DAY_OF_WEEK);
        int firstDay = TimeCursor.getFirstDayOfWork(activity);
        int lastDay = TimeCursor.getLastDayOfWork(activity);

        int currentTime06 = now.dayOfWeekTo06(currentDay);
        int firstDay06 = now.dayOfWeekTo06(firstDay);
        int lastDay06 = now.dayOfWeekTo06(lastDay);

        if (currentTime06 < firstDay06) {
            result = GraphToDisplay.NONE;
        } else if (currentTime06 > lastDay06) {
            result = GraphToDisplay.FRIDAY;
        } else if (currentTime06 == lastDay06) {
            // Fraction of the day times milliseconds per day gives the time elapsed in the day;
            // for example 0.75 gives 18:00. With a stop time of 18:00, 16:30 yields REBLOCHON and
            // 17:15 yields FRIDAY.
            long msCount = (long) (now.getPercentOfDay() * TimeCursor.MILLISECONDS_PER_DAY);
            if (msCount < (now.getHourWorkHourStopMs(activity) - TimeCursor.MILLISECONDS_PER_MINUTE * 60))
                result = GraphToDisplay.REBLOCHON;
            else
                result = GraphToDisplay.FRIDAY;
        } else
            result = GraphToDisplay.REBLOCHON;
        Pool.recycleObject(now);

        return result;
    }

    /**
     * True only while the view exists and the bar-graph block is visible.
     */
    public boolean hasFridayGraph() {
        if (mView != null) {
            View graph = mView.findViewById(R.id.friday_graph);
            return ((graph != null) && (graph.getVisibility() == View.VISIBLE));
        }
        return false;
    }

    /**
     * Computes and create the coach PieChartGraph
     */
    private void createMondayGraph() {
        // Shows the pie chart and its caption and hides the bar-graph block, the reverse of
        // createFridayGraph.
        mView.findViewById(R.id.pieChartCaption).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.coachGraphView).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.friday_graph).setVisibility(View.GONE);

        new PieChartGraph(getActivity(), mView).execute();
    }

    /**
     * Computes and create the coach BarGraph
     */
    private void createFridayGraph() {
        mView.findViewById(R.id.pieChartCaption).setVisibility(View.GONE);
        mView.findViewById(R.id.coachGraphView).setVisibility(View.GONE);
        ViewGroup graphBlock = (ViewGroup)mView.findViewById(R.id.friday_graph);
        graphBlock.setVisibility(View.VISIBLE);
        new BarGraph((ZimeActivity)getActivity(), graphBlock).execute();
    }

    /**
     * Remove all the coach graphs
     */
    private void removeGraphs() {
        mView.findViewById(R.id.pieChartCaption).setVisibility(View.GONE);
        mView.findViewById(R.id.coachGraphView).setVisibility(View.GONE);
        mView.findViewById(R.id.friday_graph).setVisibility(View.GONE);
    }

    /**
     * Loads all related article to a subject
     */
    public void loadRelatedArticles(AdviceArticle.AdviceSubject adviceSubject) {
        // A null subject leaves mArticles at its previous value.
        if (adviceSubject != null) {
            mArticles = AdviceArticle.getRelatedArticles(getActivity(), adviceSubject);
        }
    }

    /**
     * Loads first article display after the readmore block
     */
    public void loadFirstArticle(Context context) {
        // With no articles the list is hidden and neither the first article nor, later, the more
        // button is added.
        if ((mArticles == null) || (mArticles.size() == 0)) {
            mArticleLayout.setVisibility(View.GONE);
            return;
        }

        mArticleLayout = (LinearLayout) mView.findViewById(R.id.articles_list);
        mArticleLayout.removeAllViews();
        mArticleLayout.setVisibility(View.VISIBLE);

        // Only the first article is added here; loadAllArticles adds the rest.
        LinearLayout articleView = getArticleView(context, mArticles.get(0));

        mArticleLayout.addView(articleView);
    }

    /**
     * Return a LinearLayout related to an advice article
     * Apply this layout to the article_layout
     * @return an advice layout
     */
    public static LinearLayout getArticleView(final Context context, final AdviceArticle article) {
        // The view is inflated without a parent, so its layout params are set explicitly: full
        // width with 15dp margins above and below.
        LinearLayout articleView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.article_layout, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int dpMargin = ZenDayActionBar.dpToPixel(context, 15);
        layoutParams.setMargins(0, dpMargin, 0, dpMargin);
        articleView.setLayoutParams(layoutParams);

        TextView title = (TextView) articleView.findViewById(R.id.title);
        TextView excerpt = (TextView) articleView.findViewById(R.id.excerpt);
        ImageView image = (ImageView) articleView.findViewById(R.id.featuredImage);
        Button readmore = (Button) articleView.findViewById(R.id.read_more);

        if (article.isVideo()) {
            readmore.setText(R.string.read_more_video);
        } else {
            readmore.setText(R.string.read_more);
        }

        title.setText(article.getTitle());
        excerpt.setText(article.getSummary());

        readmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Without a connection only a toast appears. For videos, the "v" query parameter
                // is turned into a vnd.youtube URI; for example, a link ending in ?v=abc becomes
                // vnd.youtube:abc. Without that parameter, the original link is opened instead.
                if (CardCoachFragment.hasInternetConnection(context)) {
                    if (article.isVideo()) {
                        Uri param = Uri.parse(article.getLinkURL());
                        String videoId = param.getQueryParameter("v");
                        Uri video = (videoId != null) ? Uri.parse("vnd.youtube:" + videoId) : param;

                        Intent intent = new Intent(Intent.ACTION_VIEW, video);

                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // When no app can handle the video intent, the link opens in the
                            // in-app web card, but only if the context is a ZimeActivity.
                            if (context instanceof ZimeActivity) {
                                ((ZimeActivity) context).activateWebCardFragment(article.getLinkURL(), true, "CoachCard");
                            }
                        }

                    } else {
                        // Non-video links open only in the in-app web card, so with any other
                        // context type the click does nothing.
                        if ((context != null) && (context instanceof ZimeActivity)) {
                            ZimeActivity activity = (ZimeActivity) context;
                            activity.activateWebCardFragment(article.getLinkURL(), true, "CoachCard");
                        }
                    }

                } else {
                    Toast.makeText(context, R.string.coach_toast_no_connction, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null or empty URL shows the default drawable directly; a malformed URL is only logged,
        // which leaves the image as inflated.
        String imageURL = article.getImageURL();
        if ((imageURL != null) && !imageURL.isEmpty()) {
            try {
                new ExternalImageLoader(image, imageURL, R.drawable.related_article).execute();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        } else {
            image.setImageResource(R.drawable.related_article);
        }
        return articleView;
    }

    /**
     * Creates a button to load all articles
     */
    public void loadMoreArticleButton(Context context) {
        // The button is added only when there are at least two articles, and it goes last in
        // mArticleLayout, after the first article.
        if ((mArticles == null) || (mArticles.size() < 2)) {
            return;
        }

        Button loadMore = (Button) LayoutInflater.from(context).inflate(R.layout.more_articles, null);
        loadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadAllArticles();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dpMargin = ZenDayActionBar.dpToPixel(getActivity(), 20);
        layoutParams.setMargins(0, dpMargin, 0, 0);
        loadMore.setLayoutParams(layoutParams);
        mArticleLayout.addView(loadMore);
    }

    /**
     * Loads all related advices begin with the second element
     */
    public void loadAllArticles() {
        // Assumes the last child is the "more" button added by loadMoreArticleButton. For 4
        // articles, the layout holds article 0 and the button; the button is removed and articles
        // 1, 2 and 3 are appended.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if ((mArticles == null) || (mArticles.size() < 2)) {
            return;
        }

        int count = mArticleLayout.getChildCount();
        mArticleLayout.removeViewAt(count - 1);

        for (int i = 1; i < mArticles.size(); i++) {
            LinearLayout articleView = getArticleView(activity, mArticles.get(i));

            mArticleLayout.addView(articleView);

        }

    }

    @Override
    public void onBestAdviceFound(Context context, AdviceResult bestAdvice) {
        // Ignores results that arrive after the view or the activity is gone.
        if (context == null || mView == null || getActivity() == null) {
            return;
        }
        TextView adviceText = (TextView) mView.findViewById(R.id.advice);
        String advice = null;
        if (bestAdvice != null) {
            advice = bestAdvice.getAdvice();
        }
        if (advice != null) {

            adviceText.setVisibility(View.VISIBLE);
            adviceText.setText(advice);
            // Set before loadFirstArticle so its empty branch has a layout to hide.
            mArticleLayout = (LinearLayout) mView.findViewById(R.id.articles_list);
            loadRelatedArticles(bestAdvice.getSubject());
            loadFirstArticle(getActivity());
            loadMoreArticleButton(getActivity());
        } else {
            adviceText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Public hook for stats changes; refreshes the bar graph and re-requests advice through
     * updateCoachView.
     */
    public void onDebriefingStatsChanged() {
        updateCoachView();
    }

    private static boolean hasInternetConnection(Context ctx) {
        boolean isConnected = false;
        if (ctx != null) {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
            // Connected only when there is an active network that is both available and connected
            // or connecting; a null context or a missing manager yields false.
            isConnected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    private void displayWeek(){
        if (mView != null) {
            TextView weekNumber = (TextView) mView.findViewById(R.id.weekNumberView);
            if (weekNumber != null) {
                weekNumber.setVisibility(View.VISIBLE);
                GregorianCalendar calendar = new GregorianCalendar();
                // The week number comes from a calendar built with the default locale and time
                // zone, then is formatted into the coach_weeknumber string.
                int week = calendar.get(GregorianCalendar.WEEK_OF_YEAR);
                weekNumber.setText(String.format(getActivity().getResources().getString(R.string.coach_weeknumber), week));
            }
        }
    }

    private void hideWeek(){
        if (mView != null) {
            TextView weekNumber = (TextView) mView.findViewById(R.id.weekNumberView);
            if (weekNumber != null) {
                weekNumber.setVisibility(View.GONE);
            }
        }
    }
}
