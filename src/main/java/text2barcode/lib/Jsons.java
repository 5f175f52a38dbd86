/*
 * Persists model objects and key/value preferences as JSON files through one shared Jackson
 * ObjectMapper that ignores unknown properties. Dao keeps an in-memory list of Model objects per
 * class, loads it lazily from a single JSON array file, and rewrites the whole file after every
 * save or delete. Pref loads a JSON object into a map when it is constructed; put only changes
 * memory until commit writes the map back. Reads of a missing file yield null, or an empty list or
 * map, instead of failing.
 */
package text2barcode.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import juno.util.Convert;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;
import org.codehaus.jackson.type.TypeReference;

public final class Jsons {
    /**
     * Default folder for every file that file(String) resolves, so Dao and Pref files land here
     * unless a Dao is given another folder through path(File).
     */
    public final File path = Archivo.path(Archivo.userDataPath, "data");
    public final ObjectMapper mapper;

    private Jsons() {
        mapper = new ObjectMapper();
        // para que no truene si recibe una propidad que no estaba contemplada!
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    
    /**
     * Builds the path from the name alone; Dao passes its name here and Pref passes its name or
     * Class-based file name.
     */
    public File file(String filename){
        return Archivo.file(path, filename);
    }

    public ObjectReader reader(Class<?> classOf) {
        return mapper.reader(classOf);
    }

    public ObjectReader reader(TypeReference<?> type) {
        return mapper.reader(type);
    }

    /**
     * A missing file returns null rather than throwing; parse and I/O errors still propagate to
     * the caller.
     */
    public <V> V readValue(File src, Class<V> classOf) throws Exception {
        return src.exists() ? mapper.readValue(src, classOf) : null;
    }
    
    public <V> V readValue(File src, TypeReference<V> type) throws Exception {
        return src.exists() ? mapper.readValue(src, type) : null;
    }

    /**
     * Deserializes a top-level JSON array by building the runtime array class, e.g. a Foo class
     * becomes Foo[].
     */
    public <V> V[] readArray(File src, Class<V> classOf) throws Exception {
        Class<V[]> arrayClass = arrayClassOf(classOf);
        return readValue(src, arrayClass);
    }

    /**
     * A missing file gives a null array, which asList turns into an empty mutable list.
     */
    public <V> List<V> readArrayToList(File src, Class<V[]> arrayClass) throws Exception {
        V[] objects = readValue(src, arrayClass);
        return asList(objects);
    }

    public <V> List<V> readList(File src, Class<V> classOf) throws Exception {
        Class<V[]> arrayClass = arrayClassOf(classOf);
        return readArrayToList(src, arrayClass);
    }

    /**
     * The try-with-resources closes the stream even if serialization fails, but the file is
     * opened, and so truncated, before writing starts.
     */
    public void writeValue(File src, Object obj) throws Exception {
        try (FileOutputStream out = new FileOutputStream(src)) {
            mapper.writeValue(out, obj);
        }
    }

    public String toString(Object fromValue) throws IOException {
        return mapper.writeValueAsString(fromValue);
    }

    /**
     * Converts in memory without a file or string step, so nested beans become nested maps and
     * lists.
     */
    public Map<String, Object> toMap(Object fromValue) {
        return mapper.convertValue(fromValue, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Created when the class loads; the private constructor means this is the only Jsons and the
     * only ObjectMapper.
     */
    private static final Jsons INSTANCE = new Jsons();

    public static Jsons get() {
        return INSTANCE;
    }
    
    /**
     * Always returns a new mutable ArrayList, so callers may add or remove without touching the
     * source array.
     */
    public static <V> List<V> asList(V... array){
        // A null array, as readArrayToList passes when the file is missing, gives an empty list
        // instead of an exception.
        if(array == null) return new ArrayList<>();
        int len = array.length;
        // Capacity never goes below 10: 3 elements reserve 10 slots, 25 reserve 25.
        ArrayList<V> list = new ArrayList<>(len > 10 ? len : 10);
        for(V v : array) list.add(v);
        return list;
    }

    /**
     * A subclass only supplies type(); parsing then runs through the shared mapper, so the
     * unknown-property setting also applies inside the nested value.
     */
    public static abstract class Deserializer<V> extends JsonDeserializer<V> {

        public abstract TypeReference<V> type();

        @Override
        public V deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return Jsons.get().reader(type()).readValue(jp);
        }
    }

    /**
     * Builds the JVM binary name of the array type, e.g. java.lang.String gives
     * "[Ljava.lang.String;", and loads it by name.
     */
    public static <V> Class<V[]> arrayClassOf(Class<V> classOf) throws Exception {
        return (Class<V[]>) Class.forName("[L" + classOf.getName() + ";");
    }

    /**
     * The result names the default Dao and Pref files, so changing a JsonTypeName value moves
     * where that class is stored.
     */
    public static <V> String name(Class<V> classOf) {
        JsonTypeName typeName = classOf.getAnnotation(JsonTypeName.class);
        return typeName == null ? classOf.getSimpleName() : typeName.value();
    }

    public static class Model {
        /**
         * Caches one Dao per model class so all callers share one in-memory list and its cache
         * state.
         */
        private static final HashMap<Class, Object> DAOS = new HashMap<>();
        /**
         * Each new instance gets a fresh random id; on reading, the id from the JSON replaces it,
         * so stored objects keep their identity.
         */
        @JsonProperty
        public String uuid = UUID.randomUUID().toString();

        public Model() {
        }

        /**
         * The first call for a class creates and stores the Dao with the default file name; later
         * calls return that same instance.
         */
        public static <V extends Model> Dao<V> dao(Class<V> classOf) {
            Dao<V> dao = (Dao<V>) DAOS.get(classOf);
            if (dao == null) {
                dao = new Dao<>(classOf);
                DAOS.put(classOf, dao);
            }
            return dao;
        }
    }

    public static class Dao<T extends Model> {

        public final Class<T> classOf;
        /**
         * Public and mutable, but file() resolves it only once, so a change after the first file()
         * call has no effect.
         */
        public String name;
        private File _file;

        private final List<T> objects;
        /**
         * True means the cached list must be reloaded before use; it starts true and is set again
         * after every write.
         */
        private boolean empty;
        public final Jsons serial;

        public Dao(Class<T> classOf, String name) {
            this.objects = new ArrayList<>();
            this.empty = true;
            this.serial = Jsons.get();
            this.classOf = classOf;
            this.name = name;
        }

        public Dao(Class<T> classOf) {
            this(classOf, Jsons.name(classOf) + ".json");
        }

        public File file() {
            if (_file == null) {
                _file = serial.file(name);
            }
            return _file;
        }
        
        /**
         * Overrides the default folder; it must be called before anything relies on file(), since
         * it replaces the cached File.
         */
        public Dao<T> path(File path){
            _file = new File(path, name);
            return this;
        }
        
        public boolean existFile() throws Exception {
            return file().exists();
        }

        /**
         * Setting empty after a write forces the next access to reread the file, so the cache
         * always mirrors what was written.
         */
        public void writeObjects(List<T> list) throws Exception {
            serial.writeValue(file(), list);
            empty = true;
        }

        /**
         * Clearing first means a missing file leaves an empty list, yet the cache still counts as
         * loaded.
         */
        private void readObjects() throws Exception {
            objects.clear();
            if (existFile()) {
                objects.addAll(serial.readList(file(), classOf));
            }
            empty = false;
        }

        private List<T> objects() throws Exception {
            if (empty) {
                readObjects();
            }
            return objects;
        }

        /**
         * Returns null when no element has that uuid; when several share one, the first in file
         * order wins.
         */
        public T find(String uuid) throws Exception {
            List<T> list = objects();
            int i = indexOf(uuid, list);
            if (i == -1) {
                return null;
            }
            return list.get(i);
        }

        /**
         * Checks elements in stored order and returns the first one the function accepts, or null
         * if none.
         */
        public T find(Function<T, Boolean> fun) throws Exception {
            List<T> list = objects();
            for (int i = 0; i < list.size(); i++) {
                if (fun.apply(list.get(i))) {
                    return list.get(i);
                }
            }
            return null;
        }

        /**
         * Objects.equals makes a null uuid match only elements whose uuid is also null.
         */
        public int indexOf(String uuid, List<T> list) throws Exception {
            for (int i = 0; i < list.size(); i++) {
                if (Objects.equals(list.get(i).uuid, uuid)) {
                    return i;
                }
            }
            return -1;
        }

        public T firstOr(T defaultVal) throws Exception {
            List<T> list = objects();
            return list.size() > 0 ? list.get(0) : defaultVal;
        }

        public T first() throws Exception {
            return firstOr(null);
        }

        /**
         * Throws when the list is empty, and also when the first stored element is null.
         */
        public T firstOrFail() throws Exception {
            T r = firstOr(null);
            if (r == null) {
                throw new Exception("Not fount");
            }
            return r;
        }

        /**
         * Returns 1 when the uuid was new and the model was appended, 2 when an element with that
         * uuid was replaced; either way the whole list is rewritten.
         */
        public int save(T model) throws Exception {
            List<T> list = objects();
            int i = indexOf(model.uuid, list);
            if (i == -1) {
                list.add(model);
                writeObjects(list);
                return 1;
            } else {
                list.set(i, model);
                writeObjects(list);
                return 2;
            }
        }

        /**
         * Saves one at a time, so the file is rewritten once per element and a failure part way
         * leaves the earlier ones stored.
         */
        public void save(Iterable<T> model) throws Exception {
            for (T t : model) {
                save(t);
            }
        }

        /**
         * Returns a copy, so changing the result does not alter the cache; with reload false the
         * disk is read only when the cache is marked empty.
         */
        public List<T> all(boolean reload) throws Exception {
            if (empty || reload) {
                readObjects();
            }
            return new ArrayList<>(objects);
        }

        /**
         * Always rereads the file, picking up changes made outside this Dao.
         */
        public List<T> all() throws Exception {
            return all(true);
        }

        public boolean delete(String uuid) throws Exception {
            List<T> list = objects();
            int i = indexOf(uuid, list);
            if (i == -1) {
                return false;
            }
            list.remove(i);
            writeObjects(list);
            return true;
        }

        public boolean delete(T model) throws Exception {
            return delete(model.uuid);
        }

        /**
         * Returns false without writing when nothing is stored; otherwise it writes an empty
         * array.
         */
        public boolean deleteAll() throws Exception {
            List<T> list = objects();
            if (list.isEmpty()) {
                return false;
            }
            list.clear();
            writeObjects(list);
            return true;
        }
    }

    public static class Pref {
        public final Jsons serial;
        public final File file;
        /**
         * Filled once at construction from the file; later changes to the file are seen only
         * through readMap.
         */
        public final Map<String, Object> vars;

        private static Pref root;

        public Pref(Jsons serial, File file) {
            this.serial = serial;
            this.file = file;
            // readMap never returns null, so vars is always a usable map, even for a missing or
            // unreadable file.
            this.vars = readMap(file);
        }

        public Pref(File file) {
            this(Jsons.get(), file);
        }

        public Pref(Jsons serial, String name) {
            this(serial, serial.file(name));
        }

        public Pref(String name) {
            this(Jsons.get(), name);
        }

        public Pref(Jsons serial, Class<?> classOf) {
            this(serial, Jsons.name(classOf) + ".json");
        }

        public Pref(Class<?> classOf) {
            this(Jsons.get(), classOf);
        }

        /**
         * Lazily builds a shared Pref stored under the app data folder rather than the user data
         * folder used by the other constructors.
         */
        public static Pref root() {
            if (root == null) {
                root = new Pref(Archivo.file(Archivo.appDataPath, "data", ".root.json"));
            }
            return root;
        }

        public Object get(String name) {
            return vars.get(name);
        }

        public void put(String name, Object val) {
            vars.put(name, val);
        }

        public String getString(String name, String defVal) {
            return Convert.toString(get(name), defVal);
        }

        public String getString(String name) {
            return Convert.toString(get(name), null);
        }

        /**
         * The value is turned into a string first and then parsed, so booleans stored either as
         * JSON booleans or as text are read.
         */
        public boolean getBool(String name, boolean defVal) {
            return Convert.toBool(getString(name), defVal);
        }

        public boolean getBool(String name) {
            return Convert.toBool(getString(name), false);
        }

        /**
         * Stores the value as a JSON text string inside the map, so nested objects survive the
         * round trip through getJsonValue; returns false if serialization fails.
         */
        public boolean putJsonValue(String name, Object value) {
            try {
                put(name, serial.mapper.writeValueAsString(value));
                return true;
            } catch (Exception ex) {
            }
            return false;
        }

        /**
         * Returns null when the entry is missing, empty, or cannot be parsed into the given class.
         */
        public <V> V getJsonValue(String name, Class<?> classOf) {
            String sJson = getString(name);
            if (sJson == null || sJson.isEmpty()) {
                return null;
            }
            try {
                return serial.reader(classOf).readValue(sJson);
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Any failure, including bad JSON, gives an empty map, so a corrupt file is silently
         * treated as having no preferences.
         */
        public HashMap<String, Object> readMap(File file) {
            try {
                HashMap<String, Object> map = serial.readValue(file, new TypeReference<HashMap<String, Object>>() {
                });
                return map == null ? new HashMap<>() : map;
            } catch (Exception ex) {
            }
            return new HashMap<>();
        }

        public HashMap<String, Object> readMap() {
            return readMap(file);
        }

        /**
         * Writes the current map to the given file without changing this Pref's own file,
         * returning false instead of throwing on failure.
         */
        public boolean commit(File file) {
            try {
                serial.writeValue(file, vars);
                return true;
            } catch (Exception ex) {
            }
            return false;
        }

        public boolean commit() {
            return commit(file);
        }

    }

}
