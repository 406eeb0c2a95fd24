package com.lorbero.weblib.contact.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;

/**
 * Hosts a ContactDetailFragment for the member passed by activityStart. The portrait and name
 * views the fragment fills are in this activity's layout.
 */
public class ContactDetailActivity extends AppCompatActivity {

    private static final String DATA_MEMBER = "MEMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        if (getSupportActionBar() != null) {
            // The fragment handles the up button (android.R.id.home) by finishing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Member member = getIntent().getParcelableExtra(DATA_MEMBER);
        ContactDetailFragment fragment = new ContactDetailFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.contact_detail_fragment, fragment).commit();
        // The fragment's onResume calls start(), so the presenter is attached before that.
        ContactDetailPresenter presenter = new ContactDetailPresenter(fragment, member);

        // 聊天只在启用 IM 时可用
        View chatButton = findViewById(R.id.contact_detail_chat_button);
        if (MainActivity.IS_IM_ENABLED) {
            chatButton.setVisibility(View.VISIBLE);
            chatButton.setOnClickListener(v -> presenter.openChat());
        }
    }

    /**
     * A null member opens the screen with the "不存在的用户" message.
     */
    public static void activityStart(Context context, Member member) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(DATA_MEMBER, member);
        context.startActivity(intent);
    }
}
