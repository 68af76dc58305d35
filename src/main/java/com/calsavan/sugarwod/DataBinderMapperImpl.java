/*
 * Maps layout resource ids and root-view tags to the generated binding classes for seven layouts.
 * A resource id is first turned into a small local index through INTERNAL_LAYOUT_ID_LOOKUP. That
 * index picks a switch case, and the root view's tag must then match "layout/<name>_0" before the
 * matching binding is built. getLayoutId runs the reverse path, from tag back to resource id, and
 * convertBrIdToString turns binding-variable ids into names. Both getDataBinder overloads return
 * null for layouts they do not know, and collectDependencies adds the base adapters mapper so its
 * layouts are covered too.
 */
package com.calsavan.sugarwod;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsavan.sugarwod.databinding.FragmentFeedAthleteHeaderBindingImpl;
import com.calsavan.sugarwod.databinding.ViewAthleteActivtyHistoryBindingImpl;
import com.calsavan.sugarwod.databinding.ViewAthleteParticipationStatsBindingImpl;
import com.calsavan.sugarwod.databinding.ViewCommentBindingImpl;
import com.calsavan.sugarwod.databinding.ViewPostCommentBindingImpl;
import com.calsavan.sugarwod.databinding.ViewProfileHeaderBindingImpl;
import com.calsavan.sugarwod.databinding.ViewWhiteboardWorkoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 stays
   * free to mean an unknown layout.
   */
  private static final int LAYOUT_FRAGMENTFEEDATHLETEHEADER = 1;

  private static final int LAYOUT_VIEWATHLETEACTIVTYHISTORY = 2;

  private static final int LAYOUT_VIEWATHLETEPARTICIPATIONSTATS = 3;

  private static final int LAYOUT_VIEWCOMMENT = 4;

  private static final int LAYOUT_VIEWPOSTCOMMENT = 5;

  private static final int LAYOUT_VIEWPROFILEHEADER = 6;

  private static final int LAYOUT_VIEWWHITEBOARDWORKOUT = 7;

  /**
   * Filled once in the static block below and sized for exactly the seven entries it receives.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feed_athlete_header, LAYOUT_FRAGMENTFEEDATHLETEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_athlete_activty_history, LAYOUT_VIEWATHLETEACTIVTYHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_athlete_participation_stats, LAYOUT_VIEWATHLETEPARTICIPATIONSTATS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_comment, LAYOUT_VIEWCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_post_comment, LAYOUT_VIEWPOSTCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_profile_header, LAYOUT_VIEWPROFILEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_whiteboard_workout, LAYOUT_VIEWWHITEBOARDWORKOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.view_comment maps to 4 and reaches the LAYOUT_VIEWCOMMENT case, while
    // an id this mapper never registered maps to 0 and skips straight to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is read from the root of a binding layout; a view without one fails loudly here
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTFEEDATHLETEHEADER: {
          // The _0 suffix names the single default variant of the layout; any other tag on a known
          // layout throws rather than falling through.
          if ("layout/fragment_feed_athlete_header_0".equals(tag)) {
            // Only this layout's binding takes a single View; the other six take a View array, so
            // the lone view is wrapped in one below.
            return new FragmentFeedAthleteHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed_athlete_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWATHLETEACTIVTYHISTORY: {
          if ("layout/view_athlete_activty_history_0".equals(tag)) {
            return new ViewAthleteActivtyHistoryBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_athlete_activty_history is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWATHLETEPARTICIPATIONSTATS: {
          if ("layout/view_athlete_participation_stats_0".equals(tag)) {
            return new ViewAthleteParticipationStatsBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_athlete_participation_stats is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCOMMENT: {
          if ("layout/view_comment_0".equals(tag)) {
            return new ViewCommentBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPOSTCOMMENT: {
          if ("layout/view_post_comment_0".equals(tag)) {
            return new ViewPostCommentBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_post_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPROFILEHEADER: {
          if ("layout/view_profile_header_0".equals(tag)) {
            return new ViewProfileHeaderBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_profile_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWHITEBOARDWORKOUT: {
          if ("layout/view_whiteboard_workout_0".equals(tag)) {
            return new ViewWhiteboardWorkoutBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_whiteboard_workout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before the lookup because the tag is read from views[0] further down.
    if(views == null || views.length == 0) {
      return null;
    }
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no fragment_feed_athlete_header case, so that layout id leaves the switch
      // and the method returns null.
      switch(localizedLayoutId) {
        case  LAYOUT_VIEWATHLETEACTIVTYHISTORY: {
          if ("layout/view_athlete_activty_history_0".equals(tag)) {
            return new ViewAthleteActivtyHistoryBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_athlete_activty_history is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWATHLETEPARTICIPATIONSTATS: {
          if ("layout/view_athlete_participation_stats_0".equals(tag)) {
            return new ViewAthleteParticipationStatsBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_athlete_participation_stats is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCOMMENT: {
          if ("layout/view_comment_0".equals(tag)) {
            return new ViewCommentBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPOSTCOMMENT: {
          if ("layout/view_post_comment_0".equals(tag)) {
            return new ViewPostCommentBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_post_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPROFILEHEADER: {
          if ("layout/view_profile_header_0".equals(tag)) {
            return new ViewProfileHeaderBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_profile_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWHITEBOARDWORKOUT: {
          if ("layout/view_whiteboard_workout_0".equals(tag)) {
            return new ViewWhiteboardWorkoutBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_whiteboard_workout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same value that means "not found" in the forward
    // lookup.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Returns null for any id outside 0 to 2; the three entries mirror the constants in BR.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested holder so the table is built only when the class is first used, on the first
   * convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "handler");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * Reverse of the forward path: full tag string to resource id, covering the same seven layouts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/fragment_feed_athlete_header_0", com.calsavan.sugarwod.R.layout.fragment_feed_athlete_header);
      sKeys.put("layout/view_athlete_activty_history_0", com.calsavan.sugarwod.R.layout.view_athlete_activty_history);
      sKeys.put("layout/view_athlete_participation_stats_0", com.calsavan.sugarwod.R.layout.view_athlete_participation_stats);
      sKeys.put("layout/view_comment_0", com.calsavan.sugarwod.R.layout.view_comment);
      sKeys.put("layout/view_post_comment_0", com.calsavan.sugarwod.R.layout.view_post_comment);
      sKeys.put("layout/view_profile_header_0", com.calsavan.sugarwod.R.layout.view_profile_header);
      sKeys.put("layout/view_whiteboard_workout_0", com.calsavan.sugarwod.R.layout.view_whiteboard_workout);
    }
  }
}
