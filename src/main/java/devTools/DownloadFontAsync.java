package devTools;

import android.graphics.Typeface;

import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class DownloadFontAsync extends DownloadFileAsync {

    public interface FontLoadListener {
        void onLoaded(ArrayList<Typeface> fonts);

        void onEmpty();
    }

    private FontLoadListener listener;

    /**
     * Funcion que se ejecuta en paralelo a la ejecucion de la app
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first list in params is used.
        return loadFonts((ArrayList<String>) params[0]);
    }

    /**
     * Funcion que recibe las fuentes cargadas y las entrega al listener.
     * Se ejecuta en el hilo principal de la app
     */
    @Override
    protected void onPostExecute(Object fonts) {
        deliverFonts((ArrayList<Typeface>) fonts);

    }

    public DownloadFontAsync(FontLoadListener listener) {
        this.listener = listener;
    }


    /**
     * Cargar fuentes en memoria
     *
     * @param strings Nombres de las fuentes
     * @return Fuentes
     */
    protected ArrayList<Typeface> loadFonts(ArrayList<String>... strings) {

        ArrayList<String> fontNames = strings[0];
        ArrayList<Typeface> output = new ArrayList<>();
        Typeface font;

        try {

            String fontDescriptor;
            int size = fontNames.size();

            for (int i = 0; i < size; i++) {
                fontDescriptor = fontNames.get(i);

                // Empty names add null, which keeps output aligned by index with the input list.
                if (!fontDescriptor.isEmpty()) {
                    try {
                        String url = PaptapApplication.getAppContext().getString(R.string.storage_url) + "sample-bucket/fonts/%s";
                        // The font name is used both in the URL and as the local file name under
                        // "fonts".
                        fontDescriptor = downloadFile(String.format(url, fontDescriptor), fontDescriptor, "fonts");
                        // If downloadFile returned an error message instead of a path, this throws and
                        // the catch adds null for this name only.
                        font = Typeface.createFromFile(fontDescriptor);
                        output.add(font);
                    } catch (Exception ex) {
                        output.add(null);
                    }

                } else
                    output.add(null);

            }
        } catch (Exception e) {
            // Any other failure stops processing the remaining names and appends a single null, so
            // output may be shorter than the input.
            output.add(null);

        }

        return output;

    }

    /**
     * Entregar objetos cargados
     *
     * @param output Fuentes cargadas en el dispositivo
     */
    protected void deliverFonts(ArrayList<Typeface> output) {
        if (listener != null) {
            // A list holding only nulls still counts as loaded; onEmpty fires only for a truly
            // empty result.
            if (output.size() != 0)
                listener.onLoaded(output);
            else
                listener.onEmpty();
        }
    }
}
