/*
 * Dialog that splits recipients into those still in process, which can be picked, and those
 * already done, each shown in its own sorted list. Recipients come either from an envelope set
 * directly on the instance or from a parcelable list in the arguments. onCreate does the split,
 * and onCreateView sorts both lists in place, wraps them in SignerListAdapter and adds them under
 * the dialog's content area. Picking a row passes that recipient to the signing activity's
 * choseSigner and dismisses the dialog.
 */
package com.dalvoza.ink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.dialog.SimpleDialogFragment;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.bizobj.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SignerListFragment extends SimpleDialogFragment {

	public static final String TAG						= "com.dalvoza.ink.SignerListFragment";

	private static final String PARAM_SIGNERS			= "signers";
	private static final String PARAM_SELECTABLE		= "selectable";

	private SigningActivity signingActivity;

	private User mUser;

	/**
	 * Recipients still in process; the first list's adapter wraps this same list object.
	 */
	private List<Recipient> needSignList = new ArrayList<>();
	private List<Recipient> completedSignList = new ArrayList<>();

	private ListView needSignListView;
	private ListView completedSignListView;

	private TempEnvelope envelope;

	public interface IChoseSigner {
		void choseSigner(Recipient signer);
	}

	/**
	 * envelope and signingActivity are plain fields, not arguments, so they exist only on an
	 * instance made here.
	 */
	public static SignerListFragment newInstance(TempEnvelope envelope, SigningActivity signingActivity) {

		SignerListFragment fragment = new SignerListFragment();
		fragment.init(R.string.cancel, null, R.string.select_signer, null);

		fragment.envelope = envelope;
		fragment.signingActivity = signingActivity;

		return fragment;
	}

	public static SignerListFragment newInstance(Collection<? extends Recipient> signers,
			boolean selectable) {

		SignerListFragment fragment = new SignerListFragment();

		Bundle args = new Bundle();
		// The signers are copied into an ArrayList because the bundle stores parcelable lists only
		// as that type.
		ArrayList<Recipient> signerList = new ArrayList<Recipient>(signers.size());
		signerList.addAll(signers);
		args.putParcelableArrayList(PARAM_SIGNERS, signerList);
		args.putBoolean(PARAM_SELECTABLE, selectable);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A plain constructor leaves both envelope and arguments null, so the recipient loop below
		// needs one of the two factories to have run.
		super.onCreate(savedInstanceState);

		mUser = UserData.getInstance().getDsUser();
		if (signingActivity == null) {
			// Made by the collection factory: the host signing screen takes the pick.
			signingActivity = (SigningActivity) getActivity();
		}

		// The split uses the same isInProcess test as SignerListAdapter, so every row in the first
		// list is enabled. The collection factory hands the signers in as arguments.
		for(Recipient recipient : envelope != null ? envelope.getRecipients()
				: getArguments().<Recipient>getParcelableArrayList(PARAM_SIGNERS)) {

			if(recipient.isInProcess()) {
				needSignList.add(recipient);
			} else {
				completedSignList.add(recipient);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View parentView = super.onCreateView(inflater, container, savedInstanceState);

		// Cancel ends the signing flow through the activity.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				signingActivity.cancelSigning();
			}
		});

		// Inflated without a parent, so it is only attached when added to dialog_content at the
		// end.
		ViewGroup mRoot = (ViewGroup)inflater.inflate(R.layout.ds_select_signer_lists, null);

		needSignListView = (ListView)mRoot.findViewById(R.id.need_sign);
		completedSignListView = (ListView)mRoot.findViewById(R.id.completed_sign);

		needSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes needSignList directly, which holds because that adapter
				// wraps the same list.
				signingActivity.choseSigner(needSignList.get(position));
				dismiss();
			}
		});

		// Sorting happens in place before the adapters are built, so each adapter and its list
		// share exactly this order.
		Collections.sort(needSignList, new RecipientDisplayComparator());
		Collections.sort(completedSignList, new RecipientDisplayComparator());

		SignerListAdapter needSignAdapter = new SignerListAdapter(signingActivity, needSignList);
		SignerListAdapter completedSignAdapter = new SignerListAdapter(signingActivity, completedSignList);

		needSignListView.setAdapter(needSignAdapter);
		completedSignListView.setAdapter(completedSignAdapter);

		// An empty list gets the shared empty-state layout as its empty view.
		if(needSignAdapter.isEmpty()) {
			needSignListView.setEmptyView(inflater.inflate(R.layout.ds_signers_list_empty, container));
		}

		if(completedSignAdapter.isEmpty()) {
			completedSignListView.setEmptyView(inflater.inflate(R.layout.ds_signers_list_empty, container));
		}

        LinearLayout dialogContent = 
                (LinearLayout)parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

		return parentView;
	}

	/**
	 * Orders by routing order ascending, then by one date per recipient: the first one set among
	 * sent, delivered, signed and declined.
	 */
	public static final class RecipientDisplayComparator implements Comparator<Recipient> {

		@Override
		public int compare(Recipient lhs, Recipient rhs) {
			// signum reduces the difference to -1, 0 or 1; routing orders 1 and 3 give signum(-2)
			// = -1, so lhs sorts first.
			int ret = Integer.signum(lhs.getRoutingOrder()
					- rhs.getRoutingOrder());

			if (ret == 0) {
				Date lhsDate;
				if (lhs.getSent() != null)
					lhsDate = lhs.getSent();
				else if (lhs.getDelivered() != null)
					lhsDate = lhs.getDelivered();
				else if (lhs.getSigned() != null)
					lhsDate = lhs.getSigned();
				else
					lhsDate = lhs.getDeclined();

				Date rhsDate;
				if (rhs.getSent() != null)
					rhsDate = rhs.getSent();
				else if (rhs.getDelivered() != null)
					rhsDate = rhs.getDelivered();
				else if (rhs.getSigned() != null)
					rhsDate = rhs.getSigned();
				else
					rhsDate = rhs.getDeclined();

				// A recipient with no date sorts before one with a date, and two with none compare
				// equal. For example, with the same routing order, an lhs that was sent and an rhs
				// with no dates give 1, placing rhs first.
				if (lhsDate != null && rhsDate != null)
					ret = lhsDate.compareTo(rhsDate);
				else if (lhsDate != null && rhsDate == null)
					ret = 1;
				else if (lhsDate == null && rhsDate != null)
					ret = -1;
				else
					ret = 0;
			}

			return ret;
		}

	}
}
