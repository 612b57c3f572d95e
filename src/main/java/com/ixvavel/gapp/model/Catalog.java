/*
 * Reads a catalog JSON document into a BookMeta plus an ordered list of CatalogSection entries. It
 * uses a streaming JsonReader for the top level and Gson for each piece. loadFromFile opens a file
 * and hands it to parseStream; the query methods then scan the sections list by type or name.
 */
package com.ixvavel.gapp.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class Catalog implements Serializable {
    public BookMeta meta;
    public ArrayList<CatalogSection> sections = new ArrayList<CatalogSection>();

    /**
     * Walks the top-level object key by key. meta becomes a BookMeta, sections is read element by
     * element, and any other key is skipped. Key matching ignores case.
     */
    public static Catalog parseStream(InputStream in) {
        try {
            Catalog catalog = new Catalog();
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("meta")) {
                    /*
                    * parse meta section
                    */
                    catalog.meta = gson.fromJson(reader, BookMeta.class);
                } else if (name.equalsIgnoreCase("sections")) {
                    /*
                    * parse section "sections"
                    */
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CatalogSection section = gson.fromJson(reader, CatalogSection.class);
                        // A hero-layout section is added twice. The first entry is the section as
                        // parsed; the second is a copy holding only type, name, title, subtitle
                        // and layout, so its media, cover, hero and author are null. For sections
                        // [A(hero), B] the list becomes A, A copy, B.
                        if (section.layout != null && section.layout.equalsIgnoreCase("hero")) {
                            catalog.sections.add(section);
                            section = new CatalogSection(section.type, section.name, section.title, section.subtitle,
                                    section.layout);
                        }
                        catalog.sections.add(section);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return catalog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing file prints a stack trace and returns null; parse failures also return null
     * through parseStream.
     */
    public static Catalog loadFromFile(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            return parseStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasPrivateSection() {
        for (CatalogSection section : sections) {
            if (section.type.equalsIgnoreCase(CatalogSection.VISIBILITY_PRIVATE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index whose name matches ignoring case, or -1. For a hero section this is
     * the fully parsed entry, not its copy.
     */
    public int indexOfSection(String sectionName) {
        for (int index = 0; index < sections.size(); index++) {
            if (sections.get(index).name.equalsIgnoreCase(sectionName)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Uses case-sensitive equals, so only the exact lowercase public counts. hasPrivateSection and
     * CatalogSection.isPublic, by contrast, ignore case.
     */
    public int countPublicSections() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).type.equals(CatalogSection.VISIBILITY_PUBLIC)) {
                ++count;
            }
        }
        return count;
    }
}
