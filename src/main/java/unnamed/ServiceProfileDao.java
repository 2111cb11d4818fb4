package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.blinkt.openvpn.model.ServiceProfile;

import java.util.List;

/**
 * The chosen line: the app keeps at most one row (delete all, then insert).
 */
@Dao
public interface ServiceProfileDao {
    @Query("SELECT * FROM ServiceProfile")
    List<ServiceProfile> getAll();

    @Query("DELETE FROM ServiceProfile")
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ServiceProfile profile);
}
