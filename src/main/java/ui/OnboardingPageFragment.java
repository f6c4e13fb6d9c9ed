/*
 * Fragment showing one onboarding page, where page holds a value from 1 to 4 and defaults to 1.
 * onCreateView inflates a layout and fills its header, body and footer text and its illustration
 * with the resources for that page. onSaveInstanceState stores the page under the key data as the
 * name WELCOME, QUICK_ACTIONS, COACHING or NAVIGATION for pages 1 to 4, and onCreate maps that
 * name back. This way a recreated fragment, which the constructor resets to page 1, returns to its
 * page.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class OnboardingPageFragment extends Fragment {
   public int page;

   public OnboardingPageFragment() {
      this.page = 1;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      int current = this.page;
      // Any page outside 1 to 4 fails with a NullPointerException from throw null before
      // inflation, and the later else branches repeat this check.
      if (current != 1 && current != 2 && current != 3 && current != 4) {
         throw null;
      }

      // attachToRoot is false because the fragment system adds the returned view to container
      // itself.
      View root = inflater.inflate(2131492940, container, false);

      TextView headerText = (TextView)root.findViewById(2131296974);
      int headerRes;
      // All four lookups use the same page-to-resource order, so a new page needs a branch in each
      // of them and in both name mappings below.
      if (this.page == 1) {
         headerRes = 2131886403;
      } else if (this.page == 2) {
         headerRes = 2131886398;
      } else if (this.page == 3) {
         headerRes = 2131886391;
      } else if (this.page == 4) {
         headerRes = 2131886394;
      } else {
         throw null;
      }
      headerText.setText(headerRes);

      TextView bodyText = (TextView)root.findViewById(2131296694);
      int bodyRes;
      if (this.page == 1) {
         bodyRes = 2131886401;
      } else if (this.page == 2) {
         bodyRes = 2131886396;
      } else if (this.page == 3) {
         bodyRes = 2131886389;
      } else if (this.page == 4) {
         bodyRes = 2131886392;
      } else {
         throw null;
      }
      bodyText.setText(bodyRes);

      TextView footerText = (TextView)root.findViewById(2131296905);
      int footerRes;
      if (this.page == 1) {
         footerRes = 2131886402;
      } else if (this.page == 2) {
         footerRes = 2131886397;
      } else if (this.page == 3) {
         footerRes = 2131886390;
      } else if (this.page == 4) {
         footerRes = 2131886393;
      } else {
         throw null;
      }
      footerText.setText(footerRes);

      ImageView illustration = (ImageView)root.findViewById(2131296794);
      int imageRes;
      if (this.page == 1) {
         imageRes = 2131231016;
      } else if (this.page == 2) {
         imageRes = 2131231014;
      } else if (this.page == 3) {
         imageRes = 2131231015;
      } else if (this.page == 4) {
         imageRes = 2131231030;
      } else {
         throw null;
      }
      illustration.setImageResource(imageRes);

      return root;
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      int current = this.page;
      String name;
      // For example, page 3 is saved as COACHING, and onCreate turns COACHING back into 3.
      if (current != 1) {
         if (current != 2) {
            if (current != 3) {
               if (current == 4) {
                  name = "NAVIGATION";
               } else {
                  throw null;
               }
            } else {
               name = "COACHING";
            }
         } else {
            name = "QUICK_ACTIONS";
         }
      } else {
         name = "WELCOME";
      }

      outState.putString("data", name);
   }

   @Override
   public final void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      if (savedState != null) {
         String name = savedState.getString("data");
         // Saved state that lacks the data key fails here with a NullPointerException carrying
         // this message.
         Objects.requireNonNull(name, "Name is null");
         byte restoredPage;
         if (name.equals("WELCOME")) {
            restoredPage = 1;
         } else if (name.equals("QUICK_ACTIONS")) {
            restoredPage = 2;
         } else if (name.equals("COACHING")) {
            restoredPage = 3;
         } else {
            // An unknown name throws IllegalArgumentException with a message that includes the
            // name.
            if (!name.equals("NAVIGATION")) {
               StringBuilder message = new StringBuilder("No enum constant com.ixvoria.zenday.onboarding.OnBoardingData.");
               message.append(name);
               throw new IllegalArgumentException(message.toString());
            }

            restoredPage = 4;
         }

         // This runs only when state was saved, so on a first creation the fragment keeps the page
         // set before onCreate, such as the one assigned by the pager adapter.
         this.page = restoredPage;
      }
   }
}
