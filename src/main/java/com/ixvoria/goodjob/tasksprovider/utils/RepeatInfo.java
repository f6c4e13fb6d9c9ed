/*
 * Holds a task's repeat settings: a rule string, whether repeats count from the deadline or from
 * completion, and an optional schedule value. It converts them to and from a small JSON object
 * with the keys rrule, based_on and schedule. validate rejects strings whose key set matches none
 * of the allowed shapes. The String constructor reads the same keys but silently ignores bad or
 * unknown parts, and toString writes them back, returning null when no rule is set.
 */
package com.ixvoria.goodjob.tasksprovider.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatInfo {
    private String mRRule;
    private BasedOn mBasedOn;
    // null means as soon as possible (SCHEDULE_ASAP)
    private Long mSchedule;
    
    private static String RRULE_KEY = "rrule";
    private static String SCHEDULE_KEY = "schedule";
    private static String BASED_ON_KEY = "based_on";
    private static String BASED_ON_DEADLINE = "deadline";
    private static String BASED_ON_COMPLETION = "completion";
    public static Long SCHEDULE_ASAP = null;
    
    public enum BasedOn {
        DEADLINE,
        COMPLETION
    }

    /**
     * A repeat exists whenever a rule string is set, regardless of the basis or schedule.
     */
    public boolean isRepeating() {
        return getRRule() != null;
    }
    /**
     * The allowed shapes are rrule alone, rrule with based_on completion, or rrule with based_on
     * deadline and an optional schedule. JSONObject.length counts keys, so any extra key pushes
     * the count over the limit. A null string passes.
     */
    public static boolean validate(String repeat_info) {
        if (repeat_info != null) {
            try {
                JSONObject tmp = new JSONObject(repeat_info);
                String s;
                
                // getString throws when rrule is absent, which the outer catch turns into an
                // IllegalArgumentException.
                s = tmp.getString(RRULE_KEY);
                
                s = tmp.optString(BASED_ON_KEY, null);
                
                if (s != null) {
                    if (s.equals(BASED_ON_COMPLETION)) {
                        if (tmp.length() > 2)
                            throw new IllegalArgumentException("Invalid Repeat fields in " + repeat_info);
                    } else if (s.equals(BASED_ON_DEADLINE)) {
                        try {
                            Long l = tmp.getLong(SCHEDULE_KEY);
                            
                            if (tmp.length() > 3)
                                throw new IllegalArgumentException("Invalid Repeat fields in " + repeat_info);
                            
                        } catch (JSONException e) {
                            // A missing or non-numeric schedule lands here, where only rrule and
                            // based_on may remain. For example, {rrule, based_on: deadline,
                            // schedule: "x"} has three keys and is rejected.
                            if (tmp.length() > 2)
                                throw new IllegalArgumentException("Invalid Repeat fields in " + repeat_info);
                        }
                    } else
                        throw new IllegalArgumentException("Illage based_on value " + s);
                } else {
                    if (tmp.length() > 1)
                        throw new IllegalArgumentException("Invalid Repeat fields in " + repeat_info);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        
        return true;
    }

    public RepeatInfo() {
        
    }
    
    public RepeatInfo(String repeatInfo) {
        if (repeatInfo != null) {
            JSONObject tmp;
            
            try {
                tmp = new JSONObject(repeatInfo);
    
                // Malformed JSON is only logged, leaving every field at its default, and an
                // unknown based_on value leaves mBasedOn null.
                setRRule(tmp.optString(RRULE_KEY, null));
                
                String s = tmp.optString(BASED_ON_KEY, null);
                
                if (s == null)
                    return;
    
                if (s.equals(BASED_ON_COMPLETION)) {
                    setBasedOn(BasedOn.COMPLETION);
                    return;
                } else if (s.equals(BASED_ON_DEADLINE))
                    setBasedOn(BasedOn.DEADLINE);
                else 
                    return;
                    
                // Only the deadline basis reads schedule; a missing or non-numeric value leaves
                // mSchedule null.
                try {
                    Long l = tmp.getLong(SCHEDULE_KEY);
                    
                    mSchedule = l;
                } catch (JSONException e) {
                }
    
            } catch (JSONException e) {
                e.printStackTrace();
                
                return;
            }
        }
    }
    
    @Override
    public String toString() {
        if (getRRule() != null) {
            BasedOn basedOn = getBasedOn();
            JSONObject tmp = new JSONObject();
            
            try {
                tmp.put(RRULE_KEY, mRRule);
    
                if (basedOn != null) {
                    String basedOnString;
                    
                    switch (basedOn) {
                    case COMPLETION:
                        basedOnString = BASED_ON_COMPLETION;
                        break;
                    case DEADLINE:
                        basedOnString = BASED_ON_DEADLINE;
    
                        // schedule is written only for DEADLINE, so a schedule set with a
                        // COMPLETION basis is dropped from the output.
                        if (mSchedule != null)
                            tmp.put(SCHEDULE_KEY, mSchedule);
                        break;
                    default:
                        basedOnString = null;
                        break;
                    }
                    
                    if (basedOnString != null)
                        tmp.put(BASED_ON_KEY, basedOnString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
    
            return tmp.toString();
        }
        
        return null;
        
    }
    public String getRRule() {
        return mRRule;
    }

    public void setRRule(String rRule) {
        this.mRRule = rRule;
    }

    public BasedOn getBasedOn() {
        return mBasedOn;
    }

    public void setBasedOn(BasedOn basedOn) {
        this.mBasedOn = basedOn;
    }

    public Long getSchedule() {
        return mSchedule;
    }

    public void setSchedule(Long mSchedule) {
        this.mSchedule = mSchedule;
    }

}
