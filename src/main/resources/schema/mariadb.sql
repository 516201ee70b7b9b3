-- zenterel schedule schema, MariaDB (CUBRID takes it as it is)
create table zenterel_user (
	client varchar(20) not null,
	u_no varchar(20) primary key,
	u_id varchar(50) not null,
	u_name varchar(100)
);

create table zenterel_schedule (
	client varchar(20) not null,
	sch_no varchar(30) primary key,
	sch_name varchar(1000),
	sch_type varchar(1),
	sch_domethod varchar(500),
	sch_key1 varchar(32),
	sch_key2 varchar(32),
	use_flag varchar(1),
	rp_s_date varchar(10),
	rp_e_date varchar(10),
	rp_hour varchar(2),
	rp_min varchar(2),
	rp_term varchar(4),
	a_date datetime,
	a_user varchar(20),
	c_date datetime,
	c_user varchar(20)
);

create table zenterel_schedule_today (
	sch_no varchar(30) not null,
	r_date varchar(16) not null
);

create table zenterel_schedule_log (
	sch_date varchar(10) not null,
	sch_flag varchar(1)
);

create table zenterel_schedule_result (
	sch_log_no varchar(30) primary key,
	sch_no varchar(30) not null,
	sch_date varchar(10),
	s_date varchar(19),
	e_date varchar(19),
	sch_time varchar(20),
	sch_result varchar(1),
	sch_msg varchar(2000)
);

create table zenterel_change (
	ch_no varchar(30) primary key,
	ch_type varchar(20),
	ch_target varchar(50),
	client varchar(20),
	u_no varchar(20),
	ch_date varchar(19)
);

create table zenterel_change_data (
	ch_no varchar(30) not null,
	ch_table varchar(50),
	ch_row varchar(10),
	ch_column varchar(50),
	ch_value varchar(4000)
);

insert into zenterel_user(client, u_no, u_id, u_name) values('ZENTEREL', 'U000000001', 'ZENTEREL', 'Administrator');
