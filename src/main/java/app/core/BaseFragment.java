package app.core;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.ixtadex.aicn.MainActivity;

public class BaseFragment extends Fragment {

    /**
     * Uses the display's density scale, e.g. 2.0 on an xhdpi screen makes 10 dp equal 20 px.
     */
    protected int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    // Flags the activity while a fragment transition animation is running
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Assumes nextAnim is a valid animation resource.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Back navigation is blocked from the start of a transition until it ends.
                MainActivity.backBlocked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.backBlocked = true;
            }
        });
        return anim;
    }
}
