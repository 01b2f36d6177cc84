-- MariaDB schema for the DB-backed STAN generators (SequenceDataRepository.getNextStanId).
CREATE TABLE IF NOT EXISTS sequence_data (
    sequence_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    sequence_name VARCHAR(100) NOT NULL UNIQUE,
    sequence_increment INT NOT NULL DEFAULT 1,
    sequence_min_value INT NOT NULL DEFAULT 1,
    sequence_max_value BIGINT NOT NULL DEFAULT 999999,
    sequence_cur_value BIGINT DEFAULT 1,
    sequence_cycle BOOLEAN NOT NULL DEFAULT TRUE
);

INSERT INTO sequence_data (sequence_name, sequence_increment, sequence_min_value, sequence_max_value, sequence_cur_value, sequence_cycle)
SELECT 'stan_generator', 1, 1, 999999, 1, TRUE FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM sequence_data WHERE sequence_name = 'stan_generator');

DELIMITER //
DROP FUNCTION IF EXISTS sequence_nextval //
-- Returns the sequence's current value and steps it by its increment; past the maximum it starts
-- again at the minimum when the sequence cycles, else it runs out (NULL).
CREATE FUNCTION sequence_nextval(seq_name VARCHAR(100)) RETURNS INT
NOT DETERMINISTIC MODIFIES SQL DATA
BEGIN
    DECLARE cur_val BIGINT;
    SELECT sequence_cur_value INTO cur_val FROM sequence_data WHERE sequence_name = seq_name FOR UPDATE;
    IF cur_val IS NOT NULL THEN
        UPDATE sequence_data
        SET sequence_cur_value = IF(sequence_cur_value + sequence_increment > sequence_max_value,
                                    IF(sequence_cycle, sequence_min_value, NULL),
                                    sequence_cur_value + sequence_increment)
        WHERE sequence_name = seq_name;
    END IF;
    RETURN cur_val;
END //
DELIMITER ;
