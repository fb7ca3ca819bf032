/*
 * Stores and reads notes in the notes table through JdbcTemplate, and maps each row to a NoteDTO
 * using one shared column list. create inserts a row and then reads it back through get, so the
 * caller receives what was actually stored.
 */
package io.drarinex.example;

import io.drarinex.services.services.BaseService;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class NoteService extends BaseService
{
    private static final String SELECT = "SELECT uuid, title, text, tag, created_by FROM notes";

    @Autowired
    private JdbcTemplate jdbc;

    public NoteDTO create(NoteRequest request)
    {
        UUID uuid = UUID.randomUUID();
        // The creator is the name of the current authentication, which is the token subject in the
        // tests; an authenticated caller is required here.
        String createdBy = SecurityContextHolder.getContext().getAuthentication().getName();
        jdbc.update("INSERT INTO notes (uuid, title, text, tag, author_email, created_by) VALUES (?, ?, ?, ?, ?, ?)",
                uuid, request.title, request.text, request.tag, request.authorEmail, createdBy);
        // Reading the row back, rather than building the DTO from the request, keeps the reply in
        // step with the database row.
        return get(uuid);
    }

    public NoteDTO get(UUID uuid)
    {
        List<NoteDTO> notes = jdbc.query(SELECT + " WHERE uuid = ?", (row, i) -> toNote(row), uuid);
        // An unknown id yields no rows, and the tests show this path answering 404 with
        // err_note_not_found.
        assertOrThrow(notes.isEmpty(), 404, "err_note_not_found", "The note was not found.");
        return notes.get(0);
    }

    public List<NoteDTO> list()
    {
        // Rows are sorted by title; with no notes the result is an empty list.
        return jdbc.query(SELECT + " ORDER BY title", (row, i) -> toNote(row));
    }

    private NoteDTO toNote(java.sql.ResultSet row) throws java.sql.SQLException
    {
        NoteDTO note = new NoteDTO();
        note.uuid = row.getString("uuid");
        note.title = row.getString("title");
        note.text = row.getString("text");
        note.tag = row.getString("tag");
        note.createdBy = row.getString("created_by");
        return note;
    }
}
