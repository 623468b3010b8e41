/*
 * Hosts a CoronaView game full screen, with ad banners and a points portal around it, and bridges
 * the game to Android. Per-day progress (level, score, earned points) and an all-time high score
 * live in a GameData object. That object is loaded from default SharedPreferences in onCreate and
 * onResume and written back in onPause. The game reports through handleCoronaMessage, which
 * updates that object and triggers ads or achievements. The Java side pushes today's level and
 * score to the game once, shortly after start, and setupAds must run before addVPointsPortalButton
 * because the points manager is built with adHelper.
 */
package com.minevex.quickpool;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ansca.corona.CoronaView;
import com.minevex.libads.TwoMultiBannersAndInterstitialGeneric;
import com.minevex.libads.VPointsManager;
import com.minevex.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Corona view taken from the layout; it is initialised in onCreate, and its resume, pause and
     * destroy calls follow the activity lifecycle.
     */
    CoronaView cv;
	/**
	 * Same instance as this, kept so the anonymous classes below can reach the activity.
	 */
	MainActivity local;
	RelativeLayout topLayout;
	
    protected LinearLayout adLayout = null;
    protected LinearLayout adLayout2 = null;
	protected TwoMultiBannersAndInterstitialGeneric adHelper = null;	
	/**
	 * Shared state for the current day; it is replaced by a fresh load on every onResume, so
	 * changes made before a pause survive only through saveGameData.
	 */
	GameData gamedata  = null;
	/**
	 * Filled in onStart and read when the game reports an achievement, to find how many points it
	 * is worth.
	 */
	Achievements achievements = new Achievements();

	protected VPointsManager vpm = null;
	protected TextView vPointsNotifCountTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // The no-title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,             
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);



        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(R.layout.activity_main);

			
		local = this;	
		// Loaded here so the delayed event below has data to read.
		gamedata = loadGameData();

		topLayout = findViewById(R.id.topLayout);		
		cv = findViewById(R.id.cv);
		cv.init("QuickPool");
		
		
		// The Handler is bound to the main thread, so the event is sent there 500 ms later;
		// gamedata is read when the Runnable runs, which by then is normally the copy loaded in
		// onResume.
		Handler h = new Handler();
		h.postDelayed( new Runnable() {
			@Override
			public void run() {
		        Hashtable<Object, Object> event = new Hashtable<Object, Object>();
		        event.put("name", "app2corona");
		        event.put("todaylevel", gamedata.todayLevel);
		        event.put("todayscore", gamedata.todayScore);
		        cv.sendEvent(event);
			}
		}, 500);
		
		
		// Every message from the game goes through handleCoronaMessage, and its return value is
		// handed back to the game.
		cv.setCoronaEventListener(new CoronaView.CoronaEventListener() {
			
	        @Override
	        public Object onReceivedCoronaEvent(CoronaView view, Hashtable<Object, Object> event) {
	            return handleCoronaMessage(view, event);
	        }
	    });
		
		// setupAds creates adHelper, which refreshAds and addVPointsPortalButton both use, so
		// these three calls keep this order.
		setupAds();
		refreshAds();
		addVPointsPortalButton();
	}
	
    /**
     * Builds the point values for achievement names and is called on every onStart, so the list
     * grows each time the activity restarts; getVal returns the first match, so the values it
     * reports stay the same.
     */
    void getSessionMAchievements() {
    	try {
    		// no remote achievement source; the defaults below are used
    		JSONArray achvs = null;
    		if (achvs == null || achvs.length() == 0) {
    			achievements.add(new Achievements.Achievement("FIVEHITS", 1));
    			achievements.add(new Achievements.Achievement("LEVEL1P", 1));
    			achievements.add(new Achievements.Achievement("LEVEL2P", 2));
    			achievements.add(new Achievements.Achievement("LEVEL3P", 3));
    			achievements.add(new Achievements.Achievement("LEVEL4P", 4));    			
    			achievements.add(new Achievements.Achievement("LEVEL5P", 5));
    		} else {
    			// Each entry needs a name and a points field; a missing field throws a
    			// JSONException, which the catch below prints.
    			for	(int i = 0; i < achvs.length(); i++) {
    				JSONObject a = achvs.getJSONObject(i);
    			    if (a != null) {
    			        String name = a.getString("name");
    			        int val = a.getInt("points"); 
    			        achievements.add(new Achievements.Achievement(name, val));
    			    }
    			}            	
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}    	
    }
	
    /**
     * Plain holder for one day's progress plus the high score, with no logic of its own.
     */
    class GameData {
    	int todayLevel;
    	int todayScore;
		/**
		 * Formatted as yyyy/MM/dd and compared as a string to tell whether the stored values
		 * belong to today.
		 */
		String currentDate;
		int todayMpoints;
		int highscore;
		
	}
    
    GameData loadGameData() {
    	GameData g = new GameData();
    	// Only the calendar day is kept, so the stored day values are reused until the local date
    	// changes.
    	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        String currentDate = dateFormat.format(date);
        g.currentDate = currentDate;

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// A missing or different stored date, as on the first launch of a new day, resets level to
    	// 1 and score and points to 0; highscore is read in both cases, so it carries over from
    	// day to day.
    	if (prefs.contains("currentdate") && prefs.getString("currentdate", "").equals(currentDate)) {
            // today was played earlier
            g.todayLevel = prefs.getInt("todaylevel", 1);
            g.todayScore = prefs.getInt("todayscore", 0);
            g.todayMpoints = prefs.getInt("todaympoints", 0);
    	} else {
            g.todayLevel = 1;
            g.todayScore = 0;
            g.todayMpoints = 0;
    	}
    	g.highscore = prefs.getInt("highscore", 0);
    	return g;
    }
    void saveGameData(GameData g) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = preferences.edit();
    	// Storing today's date alongside the values lets loadGameData accept them only on the same
    	// day.
    	editor.putString("currentdate", g.currentDate);
    	editor.putInt("todaylevel", g.todayLevel);
    	editor.putInt("todayscore", g.todayScore);
    	editor.putInt("todaympoints", g.todayMpoints);
    	editor.putInt("highscore", g.highscore);
    	// commit writes synchronously, so the values are stored before onPause returns.
    	editor.commit();
    }
    

    /**
     * Dispatches on the event's type, compared case-insensitively, and returns "status ok", or
     * "status unknown" for a type it does not recognise.
     */
    Object handleCoronaMessage(CoronaView cv, Hashtable<Object, Object> event) {
    	Object ret_status = "status ok";
    	String event_type = event.get("type").toString();
    	Log.d("Corona App" , "Handing Corona Event " + event_type );
    	
        if( event_type.equalsIgnoreCase("refreshAds")) {
            // refresh ads
            refreshAds();
            
        } else if( event_type.equalsIgnoreCase("refreshInterstitialAd")) {
	        // refresh interstitials
        	updateScoreLevel(event);
	        
	        refreshInterstitialAd();     
        } else if( event_type.equalsIgnoreCase("sessionm")) {
        	String achv = event.get("achv").toString();
        	presentSessionMAchv(achv);
			// For example, achv "level3p" matches LEVEL3P and adds 3; a name not in the list gives
			// 0, which is replaced by 5.
			int points = achievements.getVal(achv);
			gamedata.todayMpoints += points == 0 ? 5 : points;
		} else if( event_type.equalsIgnoreCase("newgame")) {
        	updateScoreLevel(event);
		} else {
            Log.d("Corona App" , "Unknown Message from Corona" + event_type );  
            ret_status = "status unknown";
        }
        return ret_status;
    }
    
    /**
     * A missing score is taken as 0 and a missing level as 1, and both are parsed from their
     * string form before being stored and the level returned. Example: score 120 with high score
     * 90 sets both todayScore and highscore to 120, while score 50 sets todayScore to 50 and
     * leaves highscore at 90.
     */
    int updateScoreLevel(Hashtable<Object, Object> event) {
    	int score = 0;
        int level = 1;
    	if (event.get("score") != null) {
            score = Integer.parseInt(event.get("score").toString());
    	}
    	gamedata.todayScore = score;
    	if(score > gamedata.highscore) {
    		gamedata.highscore = score;
    	}
    	if (event.get("level") != null) {
            level = Integer.parseInt(event.get("level").toString());
    	}
    	gamedata.todayLevel = level;    
    	return level;
    }
    
    /**
     * Posted to the UI thread, and it does nothing if vpm has not been created yet.
     */
    void presentVPointsAchv(final String achv) {
		local.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (vpm != null) {
					vpm.earnAchv(achv);
					vpm.rewardUserActivity();
				}
			}
		});
		
    }

    /**
     * The badge text comes from vpm's unclaimed count; zero shows a single space so the badge
     * looks empty.
     */
    public void updateVPointsNotifCount(int count) {
    	if (vpm != null && vPointsNotifCountTextView != null) {
    		int num = vpm.getNumUnclaimed();
    		if (num == 0) {
    			vPointsNotifCountTextView.setText(" ");    			
    		} else {
    			vPointsNotifCountTextView.setText(Integer.toString(num));
    		}
    	}    	
	}

    void addVPointsPortalButton() {
		// Built with adHelper, so setupAds must already have run.
		vpm = new VPointsManager(this, adHelper);
		
		
		vpm.setClient(new VPointsManager.VPointsClient() {
			@Override
			public void updateNotifCount(int count) {
				updateVPointsNotifCount(count);
			}
	     
	    }); 
	
	    LayoutInflater infl = LayoutInflater.from(local);
	    // Inflated without a parent, so the params below decide its size and its top-right
	    // position in topLayout.
	    RelativeLayout vpointsPortal = (RelativeLayout)infl.inflate(R.layout.action_bar_notifitcation_icon, null, false);
	    
	    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
	    		);  
	    rlp = new RelativeLayout.LayoutParams(
	      		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
	      		);
	    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    		
	    
	    
	    topLayout.addView(vpointsPortal, rlp);
	
	    
	    vPointsNotifCountTextView = vpointsPortal.findViewById(R.id.vpoints_notifcount);
	    
	    // Sets the badge once at start; later updates arrive through the client callback above.
	    updateVPointsNotifCount(0);

    	
	    
		vpointsPortal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vpm != null) {
					vpm.showPortal();
				}				
			}
		});
    }


    void addSessionMPortalButtonMinimal() {
    }    

    void addSessionMPortalButton() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        		);
        rlp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        		);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }

    void presentSessionMAchv(String achv) {
    	try {
    		presentVPointsAchv(achv);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		
		return super.onOptionsItemSelected(item);
	}
    
    public void setupAds() {

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner container is pinned bottom-centre on top of the game view.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);            
            
        adLayout = new LinearLayout(this);
        
        topLayout.addView(adLayout, adParams);   
        
    	adHelper = new TwoMultiBannersAndInterstitialGeneric(this);
            
        adHelper.setMinRefreshAdsInterval(5);
            
        // a slot without a layout is not initialized at all
        if ( adLayout == null ) {
            adHelper.setAdSlot1Enabled(false);
        }
        // When adLayout2 is null, slot 2 is switched off and no second layout is handed to the
        // helper below.
        if (adLayout2 == null ) {
            adHelper.setAdSlot2Enabled(false);
        }
        

        adHelper.setAmazonId(LibAdsConstants.AMZN_ID);			
        
        adHelper.setGoogleBannerId(LibAdsConstants.GOOG_TOP_AD_UNIT_ID);
            
        adHelper.setGoogleBannerId2(LibAdsConstants.GOOG_BOTTOM_AD_UNIT_ID);
            
            adHelper.setGoogleInterstitialId(LibAdsConstants.GOOG_INTERSTITIAL_AD_UNIT_ID);    
            
            if (adLayout != null) {
                adHelper.setAdLayout(adLayout);
            }
            if (adLayout2 != null) {
                adHelper.setAdLayout2(adLayout2);
            }
            adHelper.setVerticalAdLayers(1);
            adHelper.setVerticalAdLayers2(1);
            
            adHelper.initConfigFromServer(getPackageName(), LibAdsConstants.TEST_MODE, LibAdsConstants.APPCONFIG_FILE_URL);
            
            
            adHelper.setupAds();
        }
    
    
	public void refreshAds() {
		// Posted to the UI thread and skipped while adHelper is null; refreshInterstitialAd and
		// showAutoInterstitials below follow the same pattern.
		runOnUiThread(new Runnable() {
			public void run() {
				if (adHelper != null)  {
					adHelper.refreshAds();
				}
			}
		});
    }

	public void refreshInterstitialAd() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (adHelper != null)  {
                    adHelper.refreshIntersitialAd();
                }            	
            }
        });
	}

	public void showAutoInterstitials(final int numIterations) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (adHelper != null)  {
                    adHelper.startAutoShow(numIterations);
                }            	
            }
        });		
	}

	
    @Override
	protected void onStart() {
    	super.onStart();
    	// onStart runs after onCreate and before onResume, so the point table exists before the
    	// game can report achievements.
    	getSessionMAchievements();
 	}

    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Reloading here picks up a new day if the app is resumed after the date has changed,
        // since loadGameData compares against the current date.
        gamedata = loadGameData();
        
        cv.resume();
        if(adHelper != null) {
            adHelper.onResume();
        }

    }
    
    
    
    @Override
    public void onPause() {
        super.onPause();
        cv.pause();
        // Saved on every pause, so progress made since the last resume is stored before the
        // activity can be stopped.
        saveGameData(gamedata);
        if(adHelper != null) {
            adHelper.onPause();
        }

    }
	
    @Override
    protected void onStop() {
        super.onStop();
        if(adHelper != null) {
            adHelper.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        cv.destroy();
        if(adHelper != null) {
            adHelper.onDestroy(this.getApplicationContext());
        }

    }

    @Override
    public void onBackPressed() {
        // Exit falls through to the default back behaviour; Keep Playing only closes the dialog.
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.super.onBackPressed();				
			}
        };
        DialogInterface.OnClickListener keepPlayingListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
        };


        String msg = "";
        int dailyLimit = LibAdsConstants.getDailyMPointsLimit();
        int pointsLeft = LibAdsConstants.getPointsLeftForToday(gamedata.todayLevel, gamedata.todayMpoints);
        // A negative remainder is clamped to 0, and the reminder about unearned rewards is added
        // only when more than 20 points are left; for example, 25 left adds it and 20 does not.
        pointsLeft = pointsLeft < 0 ? 0 : pointsLeft;
        if (gamedata != null && pointsLeft > 20) {
        	msg = "You might not have yet earned all the mPlus Rewards ("+dailyLimit+"+) that you can earn from this app today. ";
        }
        msg = msg + "Are you sure you want to exit the game ?";
        String posText = "Exit";
        String negText = "Keep Playing";
        Utils.showDialogBoxMsgWithPNButtons(this, "Exit ?", msg , posText, exitListener, negText, keepPlayingListener);
        
    }    

    
    
    /**
     * Ordered list of name-to-points pairs with lookup by name.
     */
    static class Achievements {
    	ArrayList<Achievement> achvList;

    	Achievements() {
    		achvList = new ArrayList<Achievement>();
    	}
    	void add(Achievement a) {
    		achvList.add(a);
    	}
    	
    	/**
    	 * Linear scan comparing names case-insensitively; it returns the first match's points, and
    	 * 0 for a null or unknown name.
    	 */
    	int getVal(String n) {
    		if (n != null) {
    			String name = n.toUpperCase();
    			for (Achievement a : achvList) {
    				if (a.name.equalsIgnoreCase(n)) {
    					return a.points;
    				}
    			}
    		}
			return 0;			
    	}
    	
    	public static class Achievement {
    		String name;
    		int points;
    		Achievement(String n, int p) {
    			name = n;
    			points = p;
    		}
    	}
    }
    
}
