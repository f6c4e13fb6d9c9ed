/*
 * Holds a fixed catalogue of advice articles and hands out the ones tied to an advice subject.
 * getRelatedArticles switches on the subject and calls one private factory per article. Each
 * factory builds a fresh AdviceArticle and fills in its title, date, link, image URL and summary.
 * The list is then sorted by the stored date, newest first. The constructor and setters are
 * private, so instances are built only inside the class; outside code reads them and may change
 * the video flag. AdviceSubject also turns a stored name back into a constant, falling back to a
 * given default.
 */
package com.ixvoria.zime.cards;

import android.content.Context;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.edit.ActionHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Vector;

public class AdviceArticle {
    /**
     * Subjects an advice can be about. Each case in getRelatedArticles maps a subject to zero or
     * more articles; NONE, MOTIVATION, GO_FURTHER and FREETIME currently map to none.
     */
    public enum AdviceSubject {
        NONE,
        OVERBOOKED,
        PLAN,
        HOLIDAYS,
        PREPARE_MEETINGS,
        TODOS,
        PROCRASTINATION,
        LATE,
        TRAVEL,
        FREETIME,
        DEADLINE,
        DEBRIEFING,
        MOTIVATION,
        GO_FURTHER,
        GIVE_FEEDBACK;

        public static AdviceSubject getSubject(String name, AdviceSubject defaultSubject) {
            for (AdviceSubject s : AdviceSubject.values()) {
                if (s.name().equals(name)) {
                    return s;
                }
            }
            return defaultSubject;
        }
    }

    /**
     * Every factory sets the link and summary. The image URL stays null for articles built with
     * setImageUrl(null), so readers of getImageURL need to allow for null.
     */
    private String mImageURL, mLinkURL, mSummary;
    /**
     * False unless set; among the factories only create_3PowerfulTechniquesToBeatProcrastination
     * turns it on.
     */
    private boolean mIsVideo;
    /**
     * Epoch milliseconds from setDate. It has no getter and serves only as the sort key in
     * sortArticlesByDate, so only its relative order matters.
     */
    private long mDate;
    private final String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getLinkURL() {
        return mLinkURL;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    /**
     * Private so that articles come only from the factory methods below. Each factory sets every
     * field except the video flag after construction.
     */
    private AdviceArticle(String title) {
        mTitle = title;
    }

    /**
     * GregorianCalendar takes a zero-based month, so month 2 means the third month of the year.
     * Its default lenient handling rolls a value past 11 into the next year rather than failing.
     * The stored value is midnight of that day in the default time zone, in epoch milliseconds.
     */
    private void setDate(int year, int month, int day) {
        mDate = (new GregorianCalendar(year, month , day)).getTimeInMillis();
    }

    private void setLink(String link) {
        mLinkURL = link;
    }

    private void setImageUrl(String imageURL) {
        mImageURL = imageURL;
    }

    private void setSummary(String summary) {
        mSummary = summary;
    }


    /**
     * Builds new article objects on every call, so each caller gets its own list and instances.
     * The Context is consulted only for the PROCRASTINATION check. A null subject makes the switch
     * throw NullPointerException before anything is added.
     */
    public static Vector<AdviceArticle> getRelatedArticles(Context context,
										   AdviceSubject subject) {
	final Vector<AdviceArticle> articles = new Vector<AdviceArticle>();

	switch (subject) {
	case NONE:{
	    break;
	}

	// The sort discards this insertion order. The article with year argument 2014 and month 3
	// comes first, followed by months 2 and 1 of that year, and the one built with year 2010 ends
	// up last of the eight.
	case OVERBOOKED:{
	    articles.add(create_LetsStopTheglorificationOfBusy());
	    articles.add(create_DoLessAShortGuide());
	    articles.add(create_8ReasonsWhyYouNeedToWorkSmarterButNotHarder());
	    articles.add(create_7SimpleWaysToSayNo());
	    articles.add(create_SettingBoundariesAndSayingNoNicely());
	    articles.add(create_DavidAllensTwoMinuteRule());
	    articles.add(create_CutYourTodoListInHalf());
	    articles.add(create_8WaysToPutYourselfOnYourPriorityList());
	    break;
	}
	case PLAN:{
	    // Both articles share year 2014, and month 6 beats month 5, so the sort keeps this first
	    // entry ahead of the second.
	    articles.add(create_WhyYourScheduleNeedsToBeMoreCutAndDry());
	    articles.add(create_GiveMe45MinutesInTheMorningAndIllGiveYouAMoreProductiveDay());
	    break;
	}
	// The sort reverses this insertion order: create_WhyBoredomIsGoodForCreativity passes year
	// 2015, later than the 2014 of the vacation tips, so it comes first.
	case HOLIDAYS:{
	    articles.add(create_8TipsToDisconnectFromWorkWhileOnVacation());
	    articles.add(create_WhyBoredomIsGoodForCreativity());
	    break;
	}
	case PREPARE_MEETINGS:{
	    articles.add(create_HowToHoldAMeetingThatMakesEveryoneHappy());
	    break;
	}
	case TODOS:{
	    articles.add(create_MasterTheArtOfToDoList());
	    break;
	}
	case PROCRASTINATION:{
	    // The video article is offered only when the YouTube check passes, since its link is a
	    // YouTube watch page; otherwise the list holds a single text article. When both are
	    // present the sort puts the video second, because its year argument 2009 is older than
	    // 2013.
	    if (ActionHandler.isYouTubeInstalled(context)) {
		articles.add(create_3PowerfulTechniquesToBeatProcrastination());
	    }
	    articles.add(create_WhyYouNeverFinishYourTodoListsAtWork());
	    break;
	}
	case LATE:{
	    articles.add(create_ThoseWhoAreAlwaysLateForAppointments());
	    break;
	}
	case TRAVEL:{
	    articles.add(create_BusinessOrPleasureHowToMakeTheMostOfABusinessTrip());
	    break;
	}
	case DEADLINE:{
	    articles.add(create_WorkingUnderADeadline());
	    break;
	}
	case DEBRIEFING:{
	    articles.add(create_5ThingsYouCanLearnFromYourMistakes());
	    break;
	}
	// After sorting, the meeting-minutes article (year 2012) precedes the feedback article (year
	// 2011), reversing the insertion order.
	case GIVE_FEEDBACK:{
	    articles.add(create_HowToGiveFeedbackThatWorks());
	    articles.add(create_HowToWriteEffectiveMeetingMinutes());
	    break;
	}
	// Like NONE, these three subjects return an empty list.
	case MOTIVATION:{
	    break;
	}
	case GO_FURTHER:{
	    break;
	}
	case FREETIME:{
	    break;
	}
	// Every current AdviceSubject constant has a case above, so this branch is reached only if a
	// constant is added without one. The list then comes back empty unless the assertion call
	// stops execution.
	default:{
	    Debug.assertTrue(false);
	    break;
	}
	}
	// Runs for every subject, including those with zero or one article, where it leaves the list
	// unchanged.
	sortArticlesByDate(articles);
	return articles;
    }


    /**
     * Sorts the vector in place. Collections.sort is stable, so articles with equal mDate keep the
     * order in which the switch added them.
     */
    private static void sortArticlesByDate(Vector<AdviceArticle> articles) {
	Collections.sort(articles, new Comparator<AdviceArticle>() { // The comparator sorts newest articles first
		    private int freq(AdviceArticle a1, AdviceArticle a2) {
			// Returns -1 when a1 is newer, 1 when a2 is newer and 0 on a tie. For mDate values 200
			// and 100, freq(a200, a100) is -1, so the 200 article sorts first. Comparing rather
			// than subtracting keeps the sign correct for any two long values.
			return a2.mDate < a1.mDate ? -1 : (a2.mDate == a1.mDate ? 0 : 1);
		    }
		    
		    @Override
		    public int compare(AdviceArticle word1, AdviceArticle word2) {
			// Passes the arguments in the same order; swapping them would flip the sort to oldest
			// first.
			return freq(word1, word2);
		    }
		});
    }

    /**
     * Used only by the OVERBOOKED list, where its year argument 2012 places it sixth of eight
     * after sorting.
     */
    private static AdviceArticle create_8WaysToPutYourselfOnYourPriorityList() {
	final AdviceArticle result = new AdviceArticle("8 ways to put yourself on your priority list");
	result.setDate(2012, 2, 2);
	result.setLink("http://www.sparkpeople.com/resource/wellness_articles.asp?id=1657");
	result.setImageUrl("http://www.sparkpeople.com/news/genericpictures/bigpictures/8_ways_to_put_yourself_on_your_priority_list.jpg");
	final String summary = "How often have you found yourself thinking or saying the following? \"I wish I had more time for myself.\", \"I'm so busy! I don't have a moment to breathe.\", \"I need more hours in the day.\", \"I don't have time for that.\". We lead crazy, busy lives. And the one thing we never seem to have time for is ourselves. This problem seems even more pervasive as we work harder to meet the challenges of this new economy.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Newest of the OVERBOOKED articles (year 2014, month 3), so it heads that list.
     */
    private static AdviceArticle create_LetsStopTheglorificationOfBusy() {
	final AdviceArticle result = new AdviceArticle("Let's stop the glorification of busy");
	result.setDate(2014, 3,23);
	result.setLink("http://www.huffingtonpost.com/guy-kawasaki/lets-stop-the-glorification-of-busy_b_5018712.html");
	result.setImageUrl("http://images.huffingtonpost.com/2014-03-23-glorificationofbusy1-thumb.png");
	final String summary = "Reading Arianna Huffington's new book Thrive: \"The Third Metric to Redefining Success and Creating a Life of Well-being, Wisdom, and Wonder\" made me think about how we glorify being busy and the toll that this path takes on our lives. Our two main metrics for success are money and power, and they drive us to work longer hours, sleep with our phones and tablets, miss important moments with our families and impacts our health.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_DoLessAShortGuide() {
	final AdviceArticle result = new AdviceArticle("Do less: a short guide");
	result.setDate(2013, 1, 17);
	result.setLink("http://zenhabits.net/less/");
	// With a null image URL, getImageURL returns null for this article.
	result.setImageUrl(null);
	final String summary = "Many of us work in an endless stream of tasks, browser tasks, social media, emails, meetings, rushing from one thing to another, never pausing and never ending. Then the day is over, and we are exhausted, and we often have very little to show for it. And we start the next day, ready for a mindless stream of tasks and distractions. I am a fan of going against the stream of what most people do, and taking a step back. Is it really worth it? Is this the best way? Are we losing our lives to busy-ness and distraction?";
	result.setSummary(summary);
	return result;
    }

    /**
     * Third in the sorted OVERBOOKED list: same year as the two ahead of it but the lowest month,
     * 1.
     */
    private static AdviceArticle create_8ReasonsWhyYouNeedToWorkSmarterButNotHarder() {
	final AdviceArticle result = new AdviceArticle("8 reasons why you need to work smarter but not harder");
	result.setDate(2014, 1, 1);
	result.setLink("http://www.lifehack.org/articles/productivity/8-reasons-why-you-need-work-smarter-but-not-harder.html");
	result.setImageUrl("http://cdn-media-2.lifehack.org/wp-content/files/2014/01/keep-calm-and-think-work-smarter-not-harder.png");
	final String summary = "\"Work harder! Work FASTER!!!\" Remember that commercial? It featured an old man and an old woman, demanding that their employees produce more in less time. Sadly, this has to a large degree become the societal norm in many countries. People are expected to do more in less time with less resources - and produce a better product on top of it all! Madness, you may think - and you'd be absolutely right.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_WhyYourScheduleNeedsToBeMoreCutAndDry() {
	final AdviceArticle result = new AdviceArticle("Why your schedule needs to be more cut and dry");
	result.setDate(2014, 6, 1);
	result.setLink("http://www.theorderexpert.com/2014/06/01/why-your-schedule-needs-to-be-more-cut-and-dry");
	result.setImageUrl("http://www.theorderexpert.com/wp-content/uploads/2014/05/cutdry-230x300.jpg");
	final String summary = "Is your schedule more complicated than it needs to be? Do appointments frequently get moved around, cancelled or rescheduled? It sure can be frustrating dealing with so many hanging and unresolved calendar issues. In this post I cover a few pointers to help you better manage your time... and your wits!";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_GiveMe45MinutesInTheMorningAndIllGiveYouAMoreProductiveDay() {
	final AdviceArticle result = new AdviceArticle("Give me 45 minutes in the morning and I'll give you a more productive day");
	// Month 5 against the schedule article's 6 in the same year, so this one sorts second in the
	// PLAN list.
	result.setDate(2014, 5, 28);
	result.setLink("http://www.lifehack.org/articles/productivity/give-45-minutes-the-morning-and-ill-give-you-more-productive-day.html");
	result.setImageUrl("http://cdn-media-1.lifehack.org/wp-content/files/2014/05/morning.jpg");
	final String summary = "Let me guess: you don't have time to get a decent cup of coffee in the morning, so how the hell are you going to find 45 minutes to (presumably) waste on being productive? It's okay; I know the pain. I sometimes have trouble getting my wheels rolling in the morning too. But, as it turns out, it's nothing we can't fix with a good morning routine. Here's how we're going to do this. First, let's divide our morning into two segments:";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_7SimpleWaysToSayNo() {
	final AdviceArticle result = new AdviceArticle("7 simple ways to say NO");
	result.setDate(2010, 8, 3);
	result.setLink("http://zenhabits.net/say-no/");
	// No image here either, and year 2010 makes this the oldest OVERBOOKED article, so it is
	// listed last.
	result.setImageUrl(null);
	final String summary = "Do you have difficulty saying \"no\"? Are you always trying to be nice to others at the expense of yourself? Well, you're not alone. In the past, I was not good at saying \"no\", because I didn't want to hurt the other person's feelings.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_SettingBoundariesAndSayingNoNicely() {
	final AdviceArticle result = new AdviceArticle("Setting boundaries & saying No... nicely");
	// Year 2011 puts it seventh of the eight OVERBOOKED articles, just ahead of the 2010 one.
	result.setDate(2011, 1, 1);
	result.setLink("http://99u.com/articles/7076/setting-boundaries-saying-no-nicely");
	result.setImageUrl("http://cdn.99u.com/wp-content/uploads/2011/09/928f46d7988113576bfcc530ede5c1ab-425x319.png");
	final String summary = "It feels good to be the go-to guy or girl: the one that everyone comes to for solutions to their problems. When people smile at you and tell you, \"Thank you so much. I just don't know what I would do without you,\" feelings of importance, value, and worth well up inside of you. The immediate verbal affirmation you receive from saying, \"Yes,\" to every request can even fulfill subconscious aspirations of being popular: I could never be class president, but I can fix every technical challenge people bring to me. At last, I'm a VIP!";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_CutYourTodoListInHalf() {
	final AdviceArticle result = new AdviceArticle("Cut your to-do list in half");
	// Month 9 of year 2013 makes it the newest of the 2013 OVERBOOKED articles, fourth overall.
	result.setDate(2013, 9, 18);
	result.setLink("http://www.smh.com.au/small-business/growing/top-tips-to-cut-your-work-in-half-20130914-2tra1.html");
	result.setImageUrl("http://images.smh.com.au/2013/09/18/4756307/Scissors-620x349.jpg");
	final String summary = "We're all so frantically busy - so what can we learn from super-productive people about how to reduce our working hours? When you love your business as much as Chris Von Wilpert does, it's easy to sink most of the hours of the day (and night) into it. The founder of Snowed Under Sno Cones, a mobile snow cone and fairy floss business, reckons he hits his peak when most of us are setting the alarm at bedtime.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_MasterTheArtOfToDoList() {
	final AdviceArticle result = new AdviceArticle("Master the art of to do list by understanding how they fail");
	result.setDate(2012, 12, 12);
	result.setLink("http://lifehacker.com/5967563/master-the-art-of-the-to-do-list-by-understanding-how-they-fail");
	result.setImageUrl("http://i.kinja-img.com/gawker-media/image/upload/s--oYRspN1t--/c_fit,fl_progressive,q_80,w_636/1884e9zof7czzjpg.jpg");
	final String summary = "The to-do list is an inescapable, age-old productivity tool. It is our very human attempt to create order in our disorderly lives and an expression of our ability to impose self-control. Most of us, including to-do list haters, keep one, and so do 63% of professionals, according to a LinkedIn survey released earlier this year. And yet, to-do lists seem particularly difficult to tame. iDoneThis' Janet Choi explains why to-do lists fail, and how to use it to your advantage.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Second in the OVERBOOKED list: same year as the lead article but month 2 against 3.
     */
    private static AdviceArticle create_DavidAllensTwoMinuteRule() {
	final AdviceArticle result = new AdviceArticle("David Allen's two minute rule");
	result.setDate(2014, 2, 1);
	result.setLink("http://www.success.com/article/1-on-1-david-allens-two-minute-rule");
	result.setImageUrl("http://www.success.com/sites/default/files/styles/article_main/public/main/articles/DefaultArticleImage_526.jpg");
	// The summary contains a newline escape, so it splits into two paragraphs wherever line breaks
	// are rendered.
	final String summary = "SUCCESS: You talk about people using small windows of time to get more accomplished. Tell us how to do this effectively.\nDavid Allen: A lot of people procrastinate because they don't know what their next action should be. When you actually make the determination of what to do next, when you say, \"Oh wait a minute, you know, I could do that pretty fast,\" that's when you make progress.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Part of the PROCRASTINATION list and always included there, whatever the YouTube check
     * returns.
     */
    private static AdviceArticle create_WhyYouNeverFinishYourTodoListsAtWork() {
	final AdviceArticle result = new AdviceArticle("Why you never finish your do-do lists at work (and how to change that)");
	result.setDate(2013, 2, 10);
	result.setLink("http://www.forbes.com/sites/dailymuse/2013/02/10/why-you-never-finish-your-to-do-lists-at-work-and-how-to-change-that/");
	result.setImageUrl("http://blogs-images.forbes.com/dailymuse/files/2013/02/130204-Finish-Your-To-Do-Lists-275x275.jpg");
	final String summary = "LinkedIn released a survey last year revealing that our professional to-do lists are in dire need of a makeover. Turns out, we're not so good at \"doing\" the things we tell ourselves we need to do. In fact, almost 90% of professionals admitted they're unable to accomplish all the tasks on their to-do list by the end of an average workday. So if you're sick of tackling the same stale to-dos every day, it's time to change that. Here are five tricks to increase your productivity and help yourself actually make it through your list.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_8TipsToDisconnectFromWorkWhileOnVacation() {
	final AdviceArticle result = new AdviceArticle("8 Tips to disconnect from work while on vacation");
	result.setDate(2014, 5, 25);
	result.setLink("http://linkd.in/1jpmSPO");
	result.setImageUrl("https://media.licdn.com/mpr/mpr/p/3/005/063/14b/0dacbc4.jpg");
	final String summary = "Our technology-driven era is beginning to spark serious side effects; we have become obsessed with work. While it is true that our phones, tablets and laptops can serve as entertainment, education and game outlets, for some of us they also scream \"work environment\" across many of our screens. This may mean casually checking our phones even while in the movie theatre with family or friends. If you find it difficult to disconnect from your electronics while on vacation, check out these tips.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Although added second in the HOLIDAYS case, its later year argument makes it the first entry
     * returned.
     */
    private static AdviceArticle create_WhyBoredomIsGoodForCreativity() {
	final AdviceArticle result = new AdviceArticle("Why boredom is good for creativity");
	result.setDate(2015, 6, 1);
	result.setLink("http://99u.com/articles/7188/why-boredom-is-good-for-your-creativity");
	result.setImageUrl("http://cdn.99u.com/wp-content/uploads/2012/06/6d718bf6b6e184ed663942d886e2da6b-425x319.png?cb=1");
	final String summary = "Like most creatives, you probably have a low boredom threshold. You're hardwired to pursue novelty and inspiration, and to run from admin and drudgery. Boredom is the enemy of creativity, to be avoided at all costs. Or is it?";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_HowToHoldAMeetingThatMakesEveryoneHappy() {
	final AdviceArticle result = new AdviceArticle("How to hold a meeting that makes everyone happy");
	result.setDate(2014, 5, 14);
	result.setLink("http://www.theorderexpert.com/2014/05/14/how-to-hold-a-meeting-that-makes-everyone-happy/");
	result.setImageUrl("http://www.theorderexpert.com/wp-content/uploads/2014/05/smileyface.jpg");
	final String summary = "Are you looking to make your next meeting a success? Want to get on the good side of both presenters and participants alike? In this post I offer eight quick tips to help you run a meeting smoothly and efficiently.";
	result.setSummary(summary);
	return result;
    }

    /**
     * The only factory that marks its article as a video; its summary is a short label rather than
     * an excerpt.
     */
    private static AdviceArticle create_3PowerfulTechniquesToBeatProcrastination() {
	final AdviceArticle result = new AdviceArticle("3 powerful techniques to beat procrastination");
	result.setDate(2009, 4, 15);
	result.setLink("https://www.youtube.com/watch?v=VA8D1cGW5Qk");
	result.setImageUrl("http://img.youtube.com/vi/VA8D1cGW5Qk/0.jpg");
	final String summary = "Video: 3 powerful techniques to beat procrastination";
	result.setSummary(summary);
	result.setIsVideo(true);
	return result;
    }

    /**
     * Sole LATE article; sorting leaves a one-element list as it is.
     */
    private static AdviceArticle create_ThoseWhoAreAlwaysLateForAppointments() {
	final AdviceArticle result = new AdviceArticle("Those who are always late for appointments will be on time after reading this");
	result.setDate(2014, 1, 29);
	result.setLink("http://www.lifehack.org/articles/productivity/8-ways-time-for-appointments.html");
	result.setImageUrl("http://cdn-media-2.lifehack.org/wp-content/files/2013/11/8-Ways-To-Be-On-Time-For-Appointments1.jpg");
	final String summary = "Do you find yourself running late to appointments and meetings? Wondering how you can successfully get a grasp on your time and schedule? Here are eight ways to help you arrive on time for appointments, every time.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_BusinessOrPleasureHowToMakeTheMostOfABusinessTrip() {
	final AdviceArticle result = new AdviceArticle("Business or pleasure? How to make the most of a business trip");
	result.setDate(2009, 10, 11);
	result.setLink("http://www.forbes.com/2009/11/10/air-miles-delays-rewards-program-forbes-woman-business-travel-tips.html");
	// Null image URL, so getImageURL returns null for this TRAVEL article.
	result.setImageUrl(null);
	final String summary = "Business travel sounds glamorous. You get to visit a faraway place on the company's dollar. But then reality sets in and before you know it your once-glamorous trip is reduced to exhausting transit (Think: 15-hour flights), complex navigation (Underground in Tokyo, anyone?) and sightseeing that focuses on the inside of an office building. But travel experts say that business travel doesn't have to be dull or stressful. In fact, while the total number of business trips has fallen because of the recession, more professionals are seeking to make the most of their travel experience.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Sole DEADLINE article, so its date plays no part in ordering.
     */
    private static AdviceArticle create_WorkingUnderADeadline() {
	final AdviceArticle result = new AdviceArticle("Working under a deadline? Don't worry, it all gets done");
	result.setDate(2014, 6, 5);
	result.setLink("http://www.theorderexpert.com/2014/06/05/working-under-a-deadline-dont-worry-it-all-gets-done/");
	result.setImageUrl("http://www.theorderexpert.com/wp-content/uploads/2014/06/atlasstatue.jpg");
	final String summary = "Have you ever been up against a tight deadline at work or home? One moment things seem chaotic and out of control and the next moment things are wrapping up nicely. How the heck did that happen? In today's post I provide some friendly inspiration to remind you that what needs to get done, does in fact, get done.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Sole DEBRIEFING article.
     */
    private static AdviceArticle create_5ThingsYouCanLearnFromYourMistakes() {
	final AdviceArticle result = new AdviceArticle("5 things you can learn from your mistakes");
	result.setDate(2013, 1, 27);
	result.setLink("http://www.sparkpeople.com/resource/motivation_articles.asp?id=1150");
	result.setImageUrl("http://www.sparkpeople.com/news/genericpictures/bigpictures/5_things_to_learn_from_your_mistakes.jpg");
	final String summary = "I've always known that I'm a bit of a perfectionist. In high school, a B was never enough. In college, being in the middle of the bell-shaped curve wouldn't do. While the do-everything-perfectly mentality has pushed me in my adult life to advance my career and start my own business, my Type-A personality hasn't always been a blessing. In fact, it's taught me much over the years, namely that not being perfect at everything is OK-even better at times.";
	result.setSummary(summary);
	return result;
    }

    /**
     * Built for GIVE_FEEDBACK, where the sort moves it behind the meeting-minutes article that was
     * added after it.
     */
    private static AdviceArticle create_HowToGiveFeedbackThatWorks() {
	final AdviceArticle result = new AdviceArticle("How to give feedback that works");
	result.setDate(2011, 5, 16);
	result.setLink("http://www.forbes.com/sites/prettyyoungprofessional/2011/05/16/how-to-give-feedback-that-works/");
	result.setImageUrl("http://blogs-images.forbes.com/prettyyoungprofessional/files/2011/05/feedbackthatworks-300x224.jpg");
	final String summary = "Whether you're an employee, manager, or entrepreneur, the people you work with will at some point make mistakes-and you will have to give difficult feedback. Whether you're speaking to a subordinate, a superior, or a colleague, these tips can help you deliver valuable and constructive feedback, without making it personal.";
	result.setSummary(summary);
	return result;
    }

    private static AdviceArticle create_HowToWriteEffectiveMeetingMinutes() {
	final AdviceArticle result = new AdviceArticle("How to write effective meeting minutes");
	result.setDate(2012, 6, 7);
	result.setLink("http://www.wildapricot.com/membership-articles/how-to-write-effective-meeting-minutes");
	// Null image URL, like the other factories that pass null.
	result.setImageUrl(null);
	final String summary = "Whether you've been tasked with taking notes for a committee or you've been appointed Secretary to the Board of your organization, preparing meeting minutes doesn't have to be an arduous task. Here are some tips and ideas that will help you get started with writing and preparing effective meeting minutes.";
	result.setSummary(summary);
	return result;
    }
}
