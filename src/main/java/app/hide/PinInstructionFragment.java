/*
 * Shows the PIN-lock instruction screen, whose submit button opens the SecurityQuestion activity.
 * On every resume it checks the pin-lock flag and the stored "passwordpin" preference. Once both
 * are present, it replaces itself in R.id.container with HiddenPhotosFragment, so the hidden list
 * appears without going through PinLockFragment.
 */
package app.hide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.securityquestion.SecurityQuestion;
import com.example.utils.AppConfig;
import com.example.utils.CustomButton;
import com.example.utils.PreferenceUtils;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class PinInstructionFragment extends Fragment implements View.OnClickListener {

    protected CustomButton submitButton;

    private void initViews(View view) {
        submitButton = (CustomButton) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isPinLock = PreferenceUtils.getBoolean(getActivity(), AppConfig.pinLockKey);
        String password = PreferenceUtils.getString(getActivity(), "passwordpin");

        // Both conditions are needed; a stored password with the flag off keeps this screen.
        if (isPinLock && password != null) {
            Fragment fragment = new HiddenPhotosFragment();

            // This fragment is added by PrivateContainerFragment's child manager, so
            // getFragmentManager returns that manager and the replace targets the container's own
            // R.id.container.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.pinlock_instruction, viewGroup, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            Intent intent = new Intent(getActivity(), SecurityQuestion.class);
            // The activity runs separately; this fragment stays in place and re-checks the
            // preferences in onResume when the user comes back.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
