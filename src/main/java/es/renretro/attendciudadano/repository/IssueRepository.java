package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;

import java.util.List;

/**
 * The issues on the council's server. Each call needs the session started at login; the finders
 * answer null when the server refuses or can't be reached.
 */
public interface IssueRepository {

    /**
     * The logged user's issues, newest first; pages start at 1.
     */
    IssueCollection findMyIssues(int page);

    /**
     * Every issue that has coordinates, of every user and of the council.
     */
    IssueCollection findMapIssues();

    IssueTypes findIssueTypes();

    List<JournalEntry> findJournal(Issue issue);

    /**
     * Adds the entry to the issue's journal and answers the date the server gave it.
     */
    String addJournalEntry(Issue issue, JournalEntry entry);

    /**
     * Reports a new issue whose type holds the chosen type's id, with an optional picture file.
     * Answers the issue as the server stored it, or one holding only the server's error message.
     */
    Issue addIssue(Issue issue, String address, String imagePath);

    String getImageUrl(Issue issue);
}
