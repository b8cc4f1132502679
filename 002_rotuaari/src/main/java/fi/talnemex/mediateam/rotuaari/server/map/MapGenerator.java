/*
 * Supplies a Hashtable of maps, loading a saved copy or building one when loading fails.
 * generateMaps parses mapgenerator.xml from the class path and takes the mapxml path from its
 * root; readMaps tries that path as a file, then as a class-path resource. On null,
 * MapGeneratorHelper builds the maps from the configuration text and writeMaps saves them to that
 * path for later runs. Errors are printed, not thrown.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Provides the maps as a Hashtable. The maps are read from an XML document,
 * or generated and then saved as an XML document if they can't be read.
 */
public class MapGenerator {

    /**
     * Serialises the table under the name "maps", the same name readMaps(InputStream) looks up, so
     * a written file can be read back; any failure is only printed, so generateMaps still returns
     * the generated maps.
     */
    private void writeMaps(Hashtable maps, String path) {
        try {
            IWriter writer = new EncodedWriter("maps");

            writer.writeObject("maps", maps);
            FileOutputStream fout = new FileOutputStream(path);
            try {
                fout.write(writer.getDocument().getBytes());
                fout.flush();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            System.out.println("Could not write maps to path: " + path + ", " + e.getMessage());
        }

    }

    /**
     * Read maps from the file at the given path.
     * 
     * If file doesn't exist read from the class path.
     * 
     * @return maps, or null if they could not be read
     */
    private Hashtable readMaps(String path) {
        try {
            InputStream is = null;

            File file = new File(path);
            if (file.exists())
                is = new FileInputStream(file);
            else
                is = ClassLoader.getSystemResourceAsStream(path);

            // When neither the file nor the resource exists, is stays null, so is.close() throws
            // and the catch below returns null, which sends generateMaps to regeneration.
            Hashtable h = readMaps(is);
            is.close();
            return h;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Hashtable readMaps(InputStream is) {
        try {
            Document doc = new Document(is);
            IReader reader = new EncodedReader(doc);
            return (Hashtable) reader.readObject("maps");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Hashtable generateMaps() {
        Document doc = null;
        try {
            doc = new Document(ClassLoader.getSystemResourceAsStream("mapgenerator.xml"));
        } catch (ParseException e) {
            e.printStackTrace();

            return null;
        }

        // From root
        String xmlpath = doc.getRoot().getTrimTextString("mapxml");
        Hashtable maps = readMaps(xmlpath);
        // A null table here covers a missing, unreadable or unparsable maps file alike.
        if (maps == null) {
            System.out.println("Trying to generate maps from scratch...");
            maps = MapGeneratorHelper.generateMarkusMaps(doc.toString());
            writeMaps(maps, xmlpath);
            return maps;
        } else {
            System.out.println("\n" + maps.keySet().size() + " maps read from maps.xml");
            return maps;
        }

    }

    public static void main(String[] args) {
        // Any command-line argument ends the run before anything is loaded or generated.
        if (args.length > 0) {
            return;
        }
        try {
            MapGenerator g = new MapGenerator();
            Hashtable h = g.generateMaps();
            System.out.println("Generated " + h.keySet().size() + " maps");
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
