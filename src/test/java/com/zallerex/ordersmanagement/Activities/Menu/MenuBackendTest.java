package com.zallerex.ordersmanagement.Activities.Menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.ordersmanagement.BackendTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Tests whose menu records are stored on the backend stand-in, as the app's sync reads them. */
public abstract class MenuBackendTest extends BackendTest {

    protected void record(String kind, String id, Object... fields) throws Exception {
        JSONObject record = new JSONObject().put("Id", id).put("IdUtente", TOKEN).put("DataUltimaModifica", "2026-01-02T10:00:00");
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        backend.kind(kind).put(id, record);
    }

    /** A dish ("portata", "IdTipoPortata") or drink ("bevanda", "IdTipoBevanda"); kept in store when stock is given. */
    protected void item(String kind, String id, String name, double cost, String typeKey, String typeId, Integer stock) throws Exception {
        record(kind, id, "Nome", name, "Descrizione", "", "Foto", "", "Costo", cost, "Attivo", true, "VisibileACliente", true,
                "GestisciInMagazzino", stock != null, "GiacenzaMagazzino", stock == null ? 0 : stock, "SogliaAlertMagazzino", 0,
                typeKey, typeId);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the list's rows show in the given view. */
    protected static List<String> rows(Activity activity, int list, int text) {
        ListView view = activity.findViewById(list);
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            shown.add(((TextView) adapter.getView(i, null, view).findViewById(text)).getText().toString());
        }
        return shown;
    }
}
