/*
 * Shows a response screen whose title and body come from the "titulo" and "texto" extras. The
 * accept button opens MainActivity, and the exit button finishes the activity and sends its task
 * to the back. onCreate passes its own launching intent to onNewIntent, so the first launch and
 * later deliveries fill the views the same way.
 */
package com.zentevik.empands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class openNotification extends Activity  {
    private TextView txtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.response_notification);

        Button newButton = this.findViewById(R.id.accept);
        newButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View V) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }

        });
        Button salir = this.findViewById(R.id.salir);
        salir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View V) {
                finish();
                // Passing true moves the whole task to the back, so the user leaves the app
                // instead of returning to an earlier activity in it.
                moveTaskToBack(true);
            }

        });
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        // Without extras the views keep their layout defaults.
        if (extras == null) {
            return;
        }

        // Each key is optional, so a missing "titulo" still lets "texto" be applied.
        if(extras.containsKey("titulo")) {
            String msg = extras.getString("titulo");
            txtView = this.findViewById(R.id.titulo);
            txtView.setText(msg);
        }

        if(extras.containsKey("texto")) {
            String msg = extras.getString("texto");
            txtView = this.findViewById(R.id.texto);
            txtView.setText(msg);
        }
    }
}
