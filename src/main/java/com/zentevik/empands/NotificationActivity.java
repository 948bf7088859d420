/*
 * Shows one notification opened from the status bar. It reads the id, sender and message extras,
 * renders the message as HTML with clickable links, and adds a fixed HTML credit line below it.
 */
package com.zentevik.empands;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class NotificationActivity extends AppCompatActivity {
    private Integer id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // The cast holds because NotificationIntentService puts an Integer under "id".
        id = (Integer) getIntent().getSerializableExtra("id");
        String usuario_envia = (String) getIntent().getSerializableExtra("usuario_envia");
        String mensaje = (String) getIntent().getSerializableExtra("mensaje");
        TextView tvNameFrom = this.findViewById(R.id.hNameFrom);
        tvNameFrom.setText("Enviado por: " + usuario_envia);
        // The sender text is filled in and then hidden with GONE, so it takes no layout space.
        tvNameFrom.setVisibility(View.GONE);
        TextView tvName = this.findViewById(R.id.hName);
        TextView nwpowered = this.findViewById(R.id.nwpowered);
        String nwslogan = "<a href='https://www.samplelabs.example' style='color: gray;'>Powered by </a><a href='https://www.samplelabs.example'><span style='color: #d6002a;'>S</span><span style='color: 333;'>ample Labs</span>© </a>";
        // API 24 and above use the overload that takes a mode flag; older releases only have the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tvName.setText(Html.fromHtml(mensaje,Html.FROM_HTML_MODE_LEGACY));
            nwpowered.setText(Html.fromHtml(nwslogan,Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvName.setText(Html.fromHtml(mensaje));
            nwpowered.setText(Html.fromHtml(nwslogan));
        }
        // Without LinkMovementMethod the anchors in the rendered HTML would show but would not
        // respond to taps.
        tvName.setMovementMethod(LinkMovementMethod.getInstance());
        nwpowered.setMovementMethod(LinkMovementMethod.getInstance());
        nwpowered.setTextColor(Color.parseColor("black"));
    }
}
