/*
 * Exposes a static migrate hook that takes a Room AutoMigrationSpec and a database; its body runs
 * no statements.
 */
package migration;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class MigrationHelper {

  public static void migrate(AutoMigrationSpec spec, @NonNull SupportSQLiteDatabase database) {


  }
}
